// Stand-in for the AdMob mediation SDK: a mediation request, which carries nothing here.
package com.google.ads.mediation;

public class MediationAdRequest {
}
