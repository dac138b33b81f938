// Stand-in for the Google Mobile Ads SDK: a reward; the game reads nothing from it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
