// Stand-in for the Facebook Audience Network ad SDK, which is not served here: the app only
// declares fields of these types and never loads an ad.
package com.facebook.ads

/**
 * Unlike the SDK's class, this takes no constructor arguments and has no members.
 */
class InterstitialAd

class AdView
