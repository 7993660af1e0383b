package app.ideas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import d.n.c.m_2;

import e.c.a.m.u.k_2;

import jalteno.fonttattoo.tattoodesign.activity.TattooIdeasPreviewActivity;
import jalteno.tattoomaker.fonttattoodesign.R;

public class PreviewFragment extends m_2 {

    public Context context;

    public PreviewFragment() {
        // Required empty public constructor
    }
    public PreviewFragment(Context context, TattooIdeasPreviewActivity.PreviewActivityCallback previewActivityCallback) {
        this.context = context;

    }
    @Override
    public void R(Context context) {
        super.R(context);
        this.context = context;
    }

    @Override
    public View X(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.preview_fragment, container, false);
        return rootView;

    }

    @Override
    public void p0(View view, Bundle savedInstanceState) {
        ImageView imageView = view.findViewById(R.id.iv_preview);
        Bundle bundle = this.q_2;
        if(bundle != null)
        {
            String items = bundle.getString("path");
            e.c.a.b.d(context)
                    .m(items)
                    .j(R.drawable.appicon)
                    .f(k_2.b)
                    .p(true)
                    .B(imageView);
        }

    }
}
