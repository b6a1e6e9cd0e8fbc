/*
 * Introductory slide carousel shown before login. Creating it records the introduction as seen in
 * shared preferences, reads the login handoff extras, and sets up a ViewPager with a SliderAdapter
 * and a row of page dots. Each page selection redraws the dots and switches which of back, next
 * and finish is visible. Skip and finish either just close the screen in information mode or go to
 * login with the guid, cookie, protocol and topic. The instance-state methods keep these values
 * across recreation.
 */
package br.org.galnonix.ici.curitiba156.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.curitiba156.ui.activity.base.BaseActivityNavigation;
import br.org.galnonix.ici.curitiba156.ui.fragment.adapter.SliderAdapter;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

/**
 * Onboard de introdução da Central 156 
 * */
public class OnboardActivity extends BaseActivity {

    public  BaseActivity activity;

    private LinearLayout mDotLayout;
    private Button mNextBtn;
    private Button mBackBtn;
    private FrameLayout mPularIntroducaoBtn;
    private Button mTerminarBtn;

    /**
     * Preference file name; the seen flag is stored under its own key inside it.
     */
    public static final String PREFERENCES_ONBOARD = "PREFERENCES_ONBOARD_NOVA8";

    private boolean abrirSolicitacao = false;

    private String guid;
    private String cookie;
    private int protocoloSolicitacao;
    private boolean topico = false;
    private boolean informacoes;

    private ViewPager mSlideViewPager;
    /**
     * Selected page index, updated by the page listener and used by next and back to move one
     * page.
     */
    private int mCurrentPage;

    private ImageView[] nDots;

    private SliderAdapter sliderAdapter;

    /**
     * Rebuilds the whole indicator on each call. It adds one 10x10 dot per slide image, then
     * widens the dot at position to a 30x10 stripe. Sizes and margins are raw pixels, since
     * LayoutParams takes pixels. With three slides and position 1, the row is dot, stripe, dot.
     * position must be a valid slide index.
     */
    public void addDotsIndicador(int position) {
        nDots = new ImageView[sliderAdapter.slider_imagens.length];

        mDotLayout.removeAllViews();

        for (int i = 0; i < nDots.length; i++) {
            nDots[i] = new ImageView(this);
            nDots[i].setBackgroundResource(R.drawable.icn_ponto_onboard);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(10, 10);
            lParams.setMargins(5,0,5,0);
            nDots[i].setLayoutParams(lParams);
            mDotLayout.addView(nDots[i]);
        }

        if (nDots.length > 0){
            nDots[position].setBackgroundResource(R.drawable.icn_listra_onboard);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(30, 10);
            lParams.setMargins(5,0,5,0);
            nDots[position].setLayoutParams(lParams);
        }
    }

    /**
     * Only page selection matters here; the scroll callbacks do nothing.
     */
    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            addDotsIndicador(position);
            mCurrentPage = position;

            // Page 0 is tested first, so with a single slide back and finish stay hidden and only
            // next shows. The last page swaps next for finish; middle pages show back and next.
            if (position == 0) {
                mBackBtn.setVisibility(View.GONE);
                mTerminarBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.VISIBLE);
            } else if (position == nDots.length - 1) {
                mBackBtn.setVisibility(View.VISIBLE);
                mTerminarBtn.setVisibility(View.VISIBLE);
                mNextBtn.setVisibility(View.GONE);
            } else {
                mBackBtn.setVisibility(View.VISIBLE);
                mNextBtn.setVisibility(View.VISIBLE);
                mTerminarBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        EdgeToEdge.enable(this);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_onboard), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        //alterado o valor da flag, para indicar que a introdução foi visualizada.
        SharedPreferences preferencesOnboard = getSharedPreferences(PREFERENCES_ONBOARD, MODE_PRIVATE);
        // commit writes synchronously, so the seen flag is stored before the screen can be left.
        SharedPreferences.Editor editor = preferencesOnboard.edit();
        editor.putBoolean("ONBOARD_VISUALIZADO_NOVO", true);
        editor.commit();

        //Recebendo Intent's recebidas.

        Intent intent = getIntent();
        // Defaults apply when an extra is absent: null guid and cookie, protocol 0, and both topic
        // and information mode false.
        this.guid = intent.getStringExtra(LoginActivity.INTENT_GUID);
        this.abrirSolicitacao = intent.getBooleanExtra(LoginActivity.INTENT_ABRIR_SOLICITACAO, false);
        this.cookie = intent.getStringExtra(LoginActivity.INTENT_COOKIE);
        this.protocoloSolicitacao = intent.getIntExtra(LoginActivity.INTENT_SOLICITACAO, 0);
        this.topico = intent.getBooleanExtra("TOPICO_PARAM", false);
        this.informacoes = intent.getBooleanExtra("informacoes", false);

        mSlideViewPager = findViewById(R.id.slideViewPager);
        mDotLayout = findViewById(R.id.dotsLayout);

        mBackBtn = findViewById(R.id.btnBack);
        mNextBtn = findViewById(R.id.btnNext);
        mTerminarBtn = findViewById(R.id.btnFinish);
        mPularIntroducaoBtn =  findViewById(R.id.linkPularIntro);


        // The adapter must exist before addDotsIndicador, which sizes the row from its images.
        // onPageSelected does not fire for the initial page, so page 0 is drawn directly.
        sliderAdapter = new SliderAdapter(this);
        mSlideViewPager.setAdapter(sliderAdapter);

        addDotsIndicador(0);

        mSlideViewPager.addOnPageChangeListener(viewListener);

        mPularIntroducaoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In information mode, skipping only finishes this activity; otherwise it routes
                // to login.
                if (informacoes){

                    finish();

                }else {

                    // Skipping passes cookie, protocol and topic, as Finish below does.
                    BaseActivityNavigation.goToLogin(OnboardActivity.this, guid, abrirSolicitacao, cookie, protocoloSolicitacao, topico);
                }
            }
        });

        mTerminarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (informacoes){
                    finish();
                }else {
                BaseActivityNavigation.goToLogin(OnboardActivity.this, guid, abrirSolicitacao, cookie, protocoloSolicitacao, topico);}

            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page, and the listener then updates mCurrentPage, the dots and the
                // buttons.
                mSlideViewPager.setCurrentItem(mCurrentPage + 1);
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlideViewPager.setCurrentItem(mCurrentPage - 1);
            }
        });
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the handoff values. informacoes is not saved because onCreate reads it from the
        // intent again.
        if (savedInstanceState != null) {
            this.guid = savedInstanceState.getString("guid");
            this.abrirSolicitacao = savedInstanceState.getBoolean("abrirSolicitacao");
            this.cookie = savedInstanceState.getString("cookie");
            this.protocoloSolicitacao = savedInstanceState.getInt("protocoloSolicitacao");
            this.topico = savedInstanceState.getBoolean("topico");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("guid", this.guid);
        outState.putBoolean("abrirSolicitacao", this.abrirSolicitacao);
        outState.putString("cookie", this.cookie);
        outState.putInt("protocoloSolicitacao", this.protocoloSolicitacao);
        outState.putBoolean("topico", this.topico);
    }

}
