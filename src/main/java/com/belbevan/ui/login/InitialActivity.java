package com.belbevan.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.ui.common.BaseLoggedOutActivity;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

/**
 * Welcome screen for signed-out users, and where a logout lands. It leads to sign-up and log-in.
 */
public class InitialActivity extends BaseLoggedOutActivity {

    /**
     * Drawable resource of the background, from ImageModule.
     */
    @Inject
    int mInitialImage;

    @Bind(R.id.initial_background)
    ImageView mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);

        ((Injectator) getApplication()).inject(this);
        // Scaled to the view, so the large image is not decoded at full size.
        Picasso.with(this).load(mInitialImage).fit().centerCrop().into(mBackground);
    }

    @OnClick(R.id.initial_login)
    void onLoginClicked() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @OnClick(R.id.initial_register)
    void onRegisterClicked() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Initial";
    }
}
