/*
 * Enumerates mediation partners, each built with a keepEnabled flag that isKeepEnabled reads back.
 */
package com.garvevo.mobilesdk.model.internal;

public enum MediationPartnerId {
  ADMOB(true), 
  JUMPTAP(false), 
  VIDEOEGG(false), 
  MEDIALETS(false), 
  VDOPIA(false), 
  MISAVO(false), 
  MILLENNIAL(true), 
  GREYSTRIPE(false), 
  QUATTRO(false), 
  ADWHIRL(false), 
  MOBCLIX(false), 
  MDOTM(false), 
  FOURTHSCREEN(false), 
  GOOGLE_ADSENSE(false), 
  GOOGLE_DOUBLECLICK(false), 
  INMOBI(false), 
  IAD(false), 
  ZESTADZ(false), 
  BRIGHTROLL(false), 
  TYPETAPAD(false), 
  ONERIOT(false), 
  MOJIVA(false), 
  NEXAGE(false), 
  ADSMOBI(false), 
  INNERACTIVE(false);
  
  /**
   * Only ADMOB and MILLENNIAL are built with true; every other partner passes false.
   */
  private boolean keepEnabled;
  
  private MediationPartnerId(boolean keepEnabled){
    this.keepEnabled = keepEnabled;
  }

  public boolean isKeepEnabled() {
    return keepEnabled;
  }
}
