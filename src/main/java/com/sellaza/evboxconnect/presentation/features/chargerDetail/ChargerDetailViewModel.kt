package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconfiguration.app.client.ConnectingState
import com.sellaza.evboxconfiguration.app.client.MessageState
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDAC
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconfiguration.domain.models.EVBDevice.EVBCallback
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.interactor.card.AddCard
import com.sellaza.evboxconnect.interactor.card.GetCardsWithAlias
import com.sellaza.evboxconnect.liveData.retryAuthorization
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.presentation.common.base.DeviceFailure
import com.sellaza.evboxconnect.presentation.common.base.RetryableFailure
import com.sellaza.evboxconnect.presentation.common.base.UnauthorizedFailure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class ChargerDetailViewModel : BaseViewModel() {

    private val addCardUseCase: AddCard by inject()
    private val getCardsWithAlias: GetCardsWithAlias by inject()



    /**
     * Refetches the device's cards once the device acknowledges. The Boolean payload is ignored,
     * so any response, including null, triggers the fetch.
     */
    private inner class ChargerCardsCallback(private val deviceId: String, private val cards: List<CardEntity>) : EVBCallback<Boolean> {
        override fun onResponse(data: Boolean?) {
            // The use case call runs on Dispatchers.Default, not on the caller's thread.
            GlobalScope.launch(Dispatchers.Default) {
                getCardsWithAlias(deviceId, cards,FetchResultHandler())
            }
        }

        // Routes a failed result to handleFailure and a successful one to handleCards.
        private inner class FetchResultHandler : (Either<Failure, List<CardEntity>>) -> Unit {
            override fun invoke(p1: Either<Failure, List<CardEntity>>) {
                p1.fold(FetchFailureRef(), FetchCardsRef())
            }
        }

        private inner class FetchFailureRef : (Failure) -> Unit {
            override fun invoke(p1: Failure) {
                handleFailure(p1)
            }
        }

        private inner class FetchCardsRef : (List<CardEntity>) -> Unit {
            override fun invoke(p1: List<CardEntity>) {
                handleCards(p1)
            }
        }

        override fun onError(throwable: Throwable) {
            // Connection errors map straight to a failure; anything else goes through re-authorization with a retry.
            when (throwable) {
                is ConnectingState -> handleFailure(DeviceFailure)
                is MessageState -> handleFailure(RetryableFailure)
                else -> currentDevice?.retryAuthorization(throwable, { fetchRetry() }, {
                    // A failed re-authorization also clears the loading and navigating flags, so
                    // the screen is not left in a busy state.
                    handleFailure(UnauthorizedFailure)
                    setLoading(false)
                    setNavigating(false)
                })
            }
        }

        // A retry repeats the fetch for the same deviceId this callback was built with.
        private fun fetchRetry() {
            fetchCardsFromDevice(deviceId)
        }

    }


    /**
     * After the device accepts the card, it is stored locally under the device's MAC address.
     */
    private inner class AddCardCallback(val card: EVBCard, val alias: String) : EVBCallback<Boolean> {
        override fun onResponse(data: Boolean?) {
            GlobalScope.launch(Dispatchers.Default) {
                // With no current device or MAC address, nothing is stored and no result handler
                // runs.
                currentDevice?.evbDevice?.macAddress?.let {
                    addCardUseCase(AddCard.Params(card, it), AddCardResultHandler())
                }
            }
        }

        private inner class AddCardResultHandler : (Either<Failure, CardEntity>) -> Unit {
            override fun invoke(p1: Either<Failure, CardEntity>) {
                // Loading is cleared before the fold, so it ends on both success and failure.
                setLoading(false)
                p1.fold(AddCardFailureRef(), AddCardSuccessRef())
            }
        }

        private inner class AddCardFailureRef : (Failure) -> Unit {
            override fun invoke(p1: Failure) {
                handleFailure(p1)
            }
        }

        private inner class AddCardSuccessRef : (CardEntity) -> Unit {
            override fun invoke(p1: CardEntity) {
                handleAddCard(p1)
            }
        }

        override fun onError(throwable: Throwable) {
            when (throwable) {
                is ConnectingState -> handleFailure(DeviceFailure)
                is MessageState -> handleFailure(RetryableFailure)
                else -> currentDevice?.retryAuthorization(throwable, {addCardCallbackRetry(alias)}, {
                    handleFailure(UnauthorizedFailure)
                    setLoading(false)
                    setNavigating(false)
                })
            }
        }

        /**
         * A retry passes only the alias back to addCard; the card held by this callback is not
         * reused.
         */
        private fun addCardCallbackRetry(alias: String){
            addCard(alias)
        }

    }


    private inner class HandleFailureRef : (Failure) -> Unit {
        override fun invoke(p1: Failure) {
            handleFailure(p1)
        }
    }

    private inner class ApplyIndexAction(private val value: Int) : () -> Unit {

        override fun invoke() {
            loadMaxCurrent(value)
        }
    }

    private inner class UpdateCcidacCallback(private val ccidac: EVBCCIDAC) : EVBCallback<Boolean> {
        override fun onResponse(data: Boolean?) {
            refreshCcidac()
            // The cached config takes the status that was sent. This is a no-op when there is no
            // current config or it has no ccidac.
            currentConfig()?.evbccidac?.status = ccidac.status
            setNavigating(false)
        }

        override fun onError(throwable: Throwable) {
            when (throwable) {
                is ConnectingState -> handleFailure(DeviceFailure)
                is MessageState -> handleFailure(RetryableFailure)
                else -> currentDevice?.retryAuthorization(throwable, { updateCcidacRetry(ccidac) }, {
                    handleFailure(UnauthorizedFailure)
                    setLoading(false)
                    // On this path the update-failed hook runs instead of clearing the navigating
                    // flag.
                    onCcidacUpdateFailed()
                })
            }
        }

        private fun updateCcidacRetry(ccidac: EVBCCIDAC) {
            handleStatus(ccidac)
        }

    }

    private inner class AliasUpdatedRef : (CardEntity?) -> Unit {
        override fun invoke(p1: CardEntity?) {
            aliasUpdated(p1)
        }
    }

    /**
     * The requested value is kept only so a retry can replay loadWifiStatus with it.
     */
    private inner class ToggleCallback(private val value: Boolean?) :
        EVBCallback<Boolean> {
        override fun onResponse(data: Boolean?) {
            // The change flag is set before the refresh and the save-options check run.
            wifiStatusChanged.value = true
                refreshAll()
                checkSaveOptions()
        }

        override fun onError(throwable: Throwable) {
            when (throwable) {
                is ConnectingState -> handleFailure(DeviceFailure)
                is MessageState -> handleFailure(RetryableFailure)
                else -> currentDevice?.retryAuthorization(throwable, { toggleRetry(value) }, {
                    handleFailure(UnauthorizedFailure)
                    setLoading(false)
                    setNavigating(false)
                })
            }
        }

        private fun toggleRetry(value: Boolean?) {
            loadWifiStatus(value)
        }

    }

    private fun aliasUpdated(cardEntity: CardEntity?) {}

    private fun loadMaxCurrent(deviceId: Int) {}

    open fun loadWifiStatus(status: Boolean?) {}

    open fun addCard(alias: String) {}

    private fun fetchCardsFromDevice(deviceId: String) {}

    private fun refreshCcidac() {}

    private fun onCcidacUpdateFailed() {}

    open fun refreshAll() {}

    open fun checkSaveOptions() {}

    open fun handleAddCard(card: CardEntity) {}

    private fun handleCards(cards: List<CardEntity>){}

    private fun handleStatus(ccidac: EVBCCIDAC) {}

    private fun handleFailure(failure: Failure) {}

}
