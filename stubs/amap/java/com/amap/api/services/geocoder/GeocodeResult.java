// Stand-in for the AMap search SDK's GeocodeResult: the answer to a forward geocode, which the app
// never asks for, so the stand-in never gives one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
