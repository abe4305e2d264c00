/*
 * A fragment that shows a looping GIF as a loading indicator and hides itself after a delay. Each
 * onCreateView schedules a Runnable that calls the host's onCancel after App.SPLASH_TIME. The host
 * receives that call through the Interaction passed to newInstance.
 */
package ir.brivitor

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget

class DialogLoading : Fragment() {

    interface Interaction {
        fun onCancel()
    }

    private lateinit var delegate: Interaction

    companion object {
        /**
         * Use only this factory. The delegate lives in a field and not in the empty arguments Bundle,
         * so it exists only on the instance built here.
         */
        fun newInstance(delegate: Interaction): DialogLoading {
            val fragment = DialogLoading()
            fragment.delegate = delegate
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_loading, container, false)
        Glide
            .with(this).asGif().load(R.drawable.load)
            .into(object : ImageViewTarget<GifDrawable>(view.findViewById(R.id.imgIcon)) {
                override fun setResource(resource: GifDrawable?) {
                    view.findViewById<ImageView>(R.id.imgIcon).setImageDrawable(resource)
                }
            })
        // This runs on every view creation, so recreating the view schedules one more pending
        // callback.
        setAutoHide()
        return view
    }

    fun setAutoHide() {
        // Each call makes a new Handler, and nothing here removes the posted Runnable. The
        // callback fires even if the fragment is gone, which is why run() checks isAdded.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                // isAdded is false once the fragment is removed from its activity. In that case
                // the host gets no onCancel after the fragment has left.
                if (isAdded) delegate.onCancel()
            }
        }, App.SPLASH_TIME)
    }
}
