// Stand-in for the bid response of the Amazon APS SDK. The stand-in has no bidder, so none is
// ever produced by DTBAdRequest.
package com.amazon.device.ads;

public class DTBAdResponse {
}
