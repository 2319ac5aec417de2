package com.sellaza.evboxconfiguration.domain;

import com.sellaza.evboxconfiguration.EVBHelper;
import com.sellaza.evboxconfiguration.domain.models.EVBDevice;
import com.sellaza.evboxconfiguration.domain.models.EvbFunction;
import com.sellaza.evboxconfiguration.domain.models.OcppBase;

import f.a.k;

/**
 * Each operation returns a k typed by its result; observeMessages takes no input and yields
 * EvbMessage values.
 */
public interface EvbGateway {
    k<EVBDevice> fetchDevice();

    k<Boolean> checkDevice(EVBDevice device);

    k<String> executeFunction(EvbFunction function);

    k<String> readOcppPart(OcppBase ocppBase, EVBHelper.Companion.OcppPart part);

    k<String> writeOcppPart(OcppBase ocppBase, Object data, String setCmd);

    k<EVBHelper.Companion.EvbMessage> observeMessages();
}
