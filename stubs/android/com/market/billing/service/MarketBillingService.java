// Stand-in for the outside market's billing service interface, with the one call that the
// com.zenleRa billing requests make.
package com.market.billing.service;

import android.os.Bundle;
import android.os.RemoteException;

public interface MarketBillingService {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
