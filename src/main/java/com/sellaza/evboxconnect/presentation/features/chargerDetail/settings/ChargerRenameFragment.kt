/*
 * Lets the user change a charger's alias on a screen that shares ChargerDetailViewModel with the
 * other charger-detail screens. It fills the alias and name fields from the view model's LiveData
 * and sends the typed alias to updateDeviceAlias on save. It returns to the previous screen once
 * deviceUpdated turns true.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import kotlinx.android.synthetic.main.fragment_change_alias.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChargerRenameFragment : BaseFragment() {

    private val sharedViewModel: ChargerDetailViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_alias, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title.text = Sydalio.getString(R.string.charger_settings_rename_device_title, "")
        alias.hint = Sydalio.getString(R.string.charger_settings_rename_device_input_hint, "")
        save.setText(Sydalio.getString(R.string.charger_settings_rename_device_save, ""))

        // The flag is reset before it is observed, so a true left over from an earlier rename in
        // the same shared view model does not close this screen at once.
        sharedViewModel.deviceUpdated.value = false
        observe(sharedViewModel.aliasLive) { alias.text = it }
        observe(sharedViewModel.nameLive) { name.text = it }
        observe(sharedViewModel.deviceUpdated) { updated ->
            if (updated == true) {
                // Only a true value navigates back; null or false keeps the user on this screen.
                findNavController().navigateUp()
            }
        }

        setupSaveButton()
    }

    private fun setupSaveButton() {
        save.setOnClickListener {
            // The raw field text is sent as it is, with no trimming or emptiness check here.
            sharedViewModel.updateDeviceAlias(alias.text.toString())
        }
    }
}
