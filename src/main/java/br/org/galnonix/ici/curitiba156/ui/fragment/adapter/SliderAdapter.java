/*
 * Feeds an onboarding slider in a ViewPager, where each page shows the image and the description
 * found at the same index of two parallel arrays. instantiateItem inflates slide_layout, adds it
 * to the container and returns the view itself as the page key. isViewFromObject and destroyItem
 * depend on that key being the layout's RelativeLayout root. If setting the image runs out of
 * memory, the page is built from a subsampled, rescaled copy of the image.
 */
package br.org.galnonix.ici.curitiba156.ui.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.org.galnonix.ici.curitiba156.R;

public class SliderAdapter extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;

    public SliderAdapter(Context context) {
        this.context = context;
    }

    /**
     * getCount uses this length, so slider_descricao needs at least as many entries; both arrays
     * have seven.
     */
    public int[] slider_imagens = {
            R.drawable.onboard_etapa0,
            R.drawable.onboarding_1,
            R.drawable.onboarding_2,
            R.drawable.onboard_etapa1,
            R.drawable.onboard_etapa2,
            R.drawable.onboard_etapa3,
            R.drawable.onboard_etapa4,
    };

    public String[] slider_descricao = {
            "Agora você pode abrir pedidos na Central 156 através do seu celular.",
            "Autenticação pelo e-Cidadão. Uma nova solução com login único em todas as plataformas da Prefeitura.",
            "Facilita também no gerenciamento e atualização dos seus dados pessoais.",
            "Inteligência artificial: abra seus pedidos com reconhecimento de imagens.",
            "Registre suas doações por aqui e a prefeitura retirará em sua casa.",
            "Encontre o ônibus mais próximo a você para chegar mais rápido ao seu destino final.",
            "Encontre os pontos públicos disponíveis para serviços e atendimentos."
    };

    @Override
    public int getCount() {
        return slider_imagens.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The cast assumes the root of slide_layout is a RelativeLayout; the key object is the
        // page view itself.
        return view==(RelativeLayout)o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again for every page; the field only holds the latest one.
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.slide_layout, container, false);
        ImageView sliderImage = (ImageView) view.findViewById(R.id.sliderImage);
        TextView sliderDesc= (TextView) view.findViewById(R.id.sliderDesc);

        try{
            sliderImage.setImageResource(slider_imagens[position]);
            sliderDesc.setText(slider_descricao[position]);
            container.addView(view);
            return view;
        }catch(OutOfMemoryError ome){
            // fall back to a scaled-down copy of the image
            float dstWidth = 445;
            float dstHeight = 802;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first decode reads only the image size into opts, without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(container.getResources(), slider_imagens[position], opts);
            int sample = 1;
            // The sample doubles as long as another halving still keeps both sides at or above the
            // target: for a 1780x3208 source the loop goes 1 to 2 to 4 and stops, because 1780/8 =
            // 222 is below 445.
            while (opts.outWidth / (sample * 2) >= dstWidth && opts.outHeight / (sample * 2) >= dstHeight) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
            Bitmap bmp  = BitmapFactory.decodeResource(container.getResources(), slider_imagens[position], opts);
            int srcWidth = bmp.getWidth();
            int srcHeight = bmp.getHeight();
            Matrix m = new Matrix();
            // Each axis is scaled on its own to exactly 445x802, so the image's aspect ratio can
            // change.
            m.postScale(dstWidth/srcWidth, dstHeight/srcHeight);
            bmp = Bitmap.createBitmap(bmp, 0, 0, srcWidth, srcHeight, m, true);
            sliderImage.setImageDrawable(new BitmapDrawable(bmp));

            sliderDesc.setText(slider_descricao[position]);
            container.addView(view);
            return view;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((RelativeLayout)object);
    }
}
