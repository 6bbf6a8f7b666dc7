package no.talrebex.bysykkel.ui.main.damage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import no.talrebex.bysykkel.binding.FragmentBrokenBikesOtherReasonBinding
import no.talrebex.bysykkel.skrova.production.R

/**
 * Free-text damage reason; the entered text goes to the host's Listener.
 */
class ReportDamageOtherReasonFragment : DialogFragment() {

    interface Listener {
        fun onOtherReasonEntered(otherReason: String)
    }

    companion object {
        private const val ARG_CURRENT_COMMENT = "ARG_CURRENT_COMMENT"

        fun newInstance(currentComment: String): ReportDamageOtherReasonFragment =
            ReportDamageOtherReasonFragment().apply {
                arguments = Bundle().apply { putString(ARG_CURRENT_COMMENT, currentComment) }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentBrokenBikesOtherReasonBinding.bind(
            inflater.inflate(R.layout.fragment_broken_bikes_input_other_reason, container, false)
        )
        binding.toolbar.title.setText(R.string.broken_vehicle_something_else)
        binding.etOtherReason.setText(arguments?.getString(ARG_CURRENT_COMMENT).orEmpty())
        binding.btnAddComment.setOnClickListener {
            (activity as? Listener)?.onOtherReasonEntered(binding.etOtherReason.text.toString().trim())
            dismiss()
        }
        binding.btnCancel.setOnClickListener { dismiss() }
        binding.toolbar.upButton.setOnClickListener { dismiss() }
        return binding.root
    }
}
