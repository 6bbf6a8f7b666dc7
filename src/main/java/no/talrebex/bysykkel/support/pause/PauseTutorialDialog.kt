package no.talrebex.bysykkel.support.pause

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import no.talrebex.bysykkel.binding.PrePauseInfoBinding
import no.talrebex.bysykkel.skrova.production.R

/**
 * Explains what pausing a trip means before the first pauses; its button pauses the trip through
 * the host's Listener.
 */
class PauseTutorialDialog : DialogFragment() {

    interface Listener {
        /**
         * Pauses the trip without showing this tutorial again.
         */
        fun showBanner()
    }

    companion object {
        fun newInstance(): PauseTutorialDialog = PauseTutorialDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = PrePauseInfoBinding.bind(inflater.inflate(R.layout.pre_pause_info_fragment, container, false))
        binding.pauseTripButton.setOnClickListener {
            (activity as? Listener)?.showBanner()
            dismiss()
        }
        return binding.root
    }
}
