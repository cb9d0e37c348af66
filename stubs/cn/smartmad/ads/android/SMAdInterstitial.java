/*
 * Stand-in for the SmartMad interstitial type (an ad service); the game only declares it.
 */
package cn.smartmad.ads.android;

public class SMAdInterstitial {
}
