/*
 * Shows one intro slide made of an optional image, a title and a description. newInstance stores
 * these in the fragment's arguments. onCreateView inflates the slide layout and hands its root to
 * MyApplication.Factory's getViewsByTag. onActivityCreated reads the arguments back and binds them
 * to the views, loading the image through Glide.
 */
package velrolia.tech.pasarind.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import velrolia.tech.pasarind.MyApplication
import velrolia.tech.pasarind.R

class IntroSlideFragment : Fragment() {

    private var drawableImage: Int? = null
    private  var description: String? = null
    private var title: String? = null

    companion object {
        private const val DRAWABLE_IMAGE = "drawableImage"
        private const val TITLE = "title"
        private const val DESCRIPTION = "description"

        @JvmStatic
        fun newInstance(
            _drawableImage: Int? = null,
            _description : String? = null,
            _title : String? = null
        ): IntroSlideFragment {
            val fragment = IntroSlideFragment()
            val args = Bundle()
            // The image key is written only when an id is given, so its absence in the bundle
            // later means there is no image.
            if (_drawableImage != null) {
                args.putInt(DRAWABLE_IMAGE, _drawableImage)
            }
            // A null title or description is stored as null, and the TextView then shows empty
            // text.
            args.putString(TITLE, _title)
            args.putString(DESCRIPTION, _description)
            fragment.arguments = args
            return fragment

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_intro_slide, container, false)
        MyApplication.Factory.getInstance()
            .getViewsByTag(requireContext(), view as ViewGroup)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            // containsKey is checked because getInt returns 0 for a missing key, and that 0 would
            // otherwise be loaded as a resource id.
            drawableImage = if (requireArguments().containsKey(DRAWABLE_IMAGE)) requireArguments().getInt(DRAWABLE_IMAGE) else null
            description = requireArguments().getString(DESCRIPTION)
            title = requireArguments().getString(TITLE)
        }
        // With no image id, slideImage keeps whatever the layout gives it.
        if(drawableImage != null){
            Glide.with(requireActivity())
                .load(drawableImage)
                .apply(RequestOptions().centerCrop())
                .centerCrop()
                .into(requireView().findViewById<ImageView>(R.id.slideImage))
        }
        // The nullable lookup with a safe call skips binding if the layout has no such view,
        // instead of throwing.
        requireView().findViewById<TextView?>(R.id.titleTxt)?.let {
            it.text = title
        }
        requireView().findViewById<TextView?>(R.id.descriptionTxt)?.let {
            it.text = description
        }
    }

}
