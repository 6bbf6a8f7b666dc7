package no.talrebex.bysykkel.support.dialog.milanatm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import no.talrebex.bysykkel.binding.DialogMilanAtmCardInfoBinding

/**
 * Shows where the ID number and the serial number are printed on a Milan ATM card; the close
 * button dismisses it.
 */
class MilanAtmDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogMilanAtmCardInfoBinding.inflate(inflater, container, false)
        binding.milanAtmDialogCloseBtn.setOnClickListener { dismiss() }
        return binding.root
    }
}
