package ir.brivitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

/**
 * A fragment for an error screen whose retry button passes the tap to the host through
 * Interaction.onTry. Build it only with newInstance, because that is the only place the lateinit
 * delegate gets a value.
 */
class FragmentError : Fragment() {

    interface Interaction {
        fun onTry()
    }

    private lateinit var delegate: Interaction

    companion object {
        fun newInstance(delegate: Interaction): FragmentError {
            val fragment = FragmentError()
            fragment.arguments = Bundle()
            fragment.delegate = delegate
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_error, container, false)
        // The delegate is read at tap time. Reading it before it is set throws
        // UninitializedPropertyAccessException.
        view.findViewById<Button>(R.id.btnTry).setOnClickListener {
            delegate.onTry()
        }
        return view
    }
}
