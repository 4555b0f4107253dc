// Stand-in for Firebase Storage, which is not served here: FullImages only declares a field of
// this type.
package com.google.firebase.storage

/**
 * Constructible directly, unlike Firebase's, which comes from FirebaseStorage.
 */
class StorageReference
