/*
 * Holds one category's cover image URL and name key, mirrored as category and name.
 */
package com.lorsarel.hdwallpaper

class CategoryInfo {
    val cat:String
    val nam:String
    val name:String
    val category:String

    constructor(cat: String,nam:String){
        this.cat=cat
        this.nam=nam
        this.name=this.nam
        this.category=this.cat
    }
}
