package com.sellaza.evboxconfiguration.domain;

import com.sellaza.evboxconfiguration.EVBHelper;
import com.sellaza.evboxconfiguration.domain.models.EVBDevice;
import com.sellaza.evboxconfiguration.domain.models.EvbFunction;
import com.sellaza.evboxconfiguration.domain.models.OcppBase;

import io.reactivex.Observable;

/**
 * Each operation returns an Observable typed by its result; observeMessages takes no input and
 * yields EvbMessage values.
 */
public interface EvbGateway {
    Observable<EVBDevice> fetchDevice();

    Observable<Boolean> checkDevice(EVBDevice device);

    Observable<String> executeFunction(EvbFunction function);

    Observable<String> callOcppFunction(OcppBase ocppBase, EVBHelper.Companion.OcppPart part);

    Observable<String> callOcppFunctionWithRawObject(OcppBase ocppBase, Object data, String customMessageId);

    Observable<EVBHelper.Companion.EvbMessage> observeMessages();
}
