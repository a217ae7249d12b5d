/*
 * Shows one radio button per supported two-letter code plus a none option, checks the one matching
 * the stored code, and then listens for changes. Each change stores the chosen code through
 * CountryUtil. It then posts, through Sly, a CountryChangeEvent carrying the code read back from
 * CountryUtil. The back view finishes the screen.
 */
package com.bi.minivideo.env;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bi.basesdk.util.CountryChangeEvent;
import com.bi.basesdk.util.CountryUtil;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;

import tv.athena.core.sly.Sly;

/**
 * Screen for picking the country code stored through CountryUtil. An empty code means none is
 * set.
 */
public class CountryChooseActivity extends BaseActivity {

    RadioGroup countryGroup;

    RadioButton usButton;
    RadioButton canadaButton;
    RadioButton brazilButton;
    RadioButton mexicoButton;
    RadioButton indonesiaButton;
    RadioButton argentinaButton;
    RadioButton indiaButton;
    RadioButton russiaButton;
    RadioButton chinaButton;
    RadioButton noneButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_choose);
        initViews();
    }

    private void initViews() {
        countryGroup = findViewById(R.id.rg_country);

        usButton = findViewById(R.id.rb_country_us);
        canadaButton = findViewById(R.id.rb_country_canada);
        brazilButton = findViewById(R.id.rb_country_brazil);
        mexicoButton = findViewById(R.id.rb_country_mexico);
        indonesiaButton = findViewById(R.id.rb_country_indonesia);
        argentinaButton = findViewById(R.id.rb_country_argentina);
        indiaButton = findViewById(R.id.rb_country_india);
        russiaButton = findViewById(R.id.rb_country_russia);
        chinaButton = findViewById(R.id.rb_country_china);
        noneButton = findViewById(R.id.rb_country_none);

        // A stored code outside the nine handled here checks the none button but leaves the stored
        // value as it is; a code such as FR shows none while CountryUtil still returns FR.
        String country = CountryUtil.getCountry();
        // The emptiness test also catches null, which would otherwise make the String switch throw
        // NullPointerException.
        if (TextUtils.isEmpty(country)) {
            noneButton.setChecked(true);
        } else {
            switch (country) {
                case "US":
                    usButton.setChecked(true);
                    break;
                case "CA":
                    canadaButton.setChecked(true);
                    break;
                case "BR":
                    brazilButton.setChecked(true);
                    break;
                case "MX":
                    mexicoButton.setChecked(true);
                    break;
                case "ID":
                    indonesiaButton.setChecked(true);
                    break;
                case "AR":
                    argentinaButton.setChecked(true);
                    break;
                case "IN":
                    indiaButton.setChecked(true);
                    break;
                case "RU":
                    russiaButton.setChecked(true);
                    break;
                case "CN":
                    chinaButton.setChecked(true);
                    break;
                default:
                    noneButton.setChecked(true);
            }
        }

        String finalCountry = country;
        // The listener is attached after the initial check, so showing the stored code neither
        // writes it back nor posts an event.
        countryGroup.setOnCheckedChangeListener((group, checkedId) -> onCountryChecked(finalCountry, group, checkedId));
        findViewById(R.id.tv_back).setOnClickListener(this::onBackClick);
    }

    /**
     * Maps the checked radio id to its code and stores it. An id matching no branch leaves the
     * stored code untouched, yet the change event is still posted.
     */
    private void onCountryChecked(String finalCountry, RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_country_us) {
            // Calling setChecked on a button the group already has checked changes nothing, so the
            // listener does not fire again.
            usButton.setChecked(true);
            CountryUtil.setCountry("US");
        } else if (checkedId == R.id.rb_country_canada) {
            canadaButton.setChecked(true);
            CountryUtil.setCountry("CA");
        } else if (checkedId == R.id.rb_country_brazil) {
            brazilButton.setChecked(true);
            CountryUtil.setCountry("BR");
        } else if (checkedId == R.id.rb_country_mexico) {
            mexicoButton.setChecked(true);
            CountryUtil.setCountry("MX");
        } else if (checkedId == R.id.rb_country_indonesia) {
            indonesiaButton.setChecked(true);
            CountryUtil.setCountry("ID");
        } else if (checkedId == R.id.rb_country_argentina) {
            argentinaButton.setChecked(true);
            CountryUtil.setCountry("AR");
        } else if (checkedId == R.id.rb_country_india) {
            indiaButton.setChecked(true);
            CountryUtil.setCountry("IN");
        } else if (checkedId == R.id.rb_country_russia) {
            russiaButton.setChecked(true);
            CountryUtil.setCountry("RU");
        } else if (checkedId == R.id.rb_country_china) {
            chinaButton.setChecked(true);
            CountryUtil.setCountry("CN");
        } else if (checkedId == R.id.rb_country_none) {
            noneButton.setChecked(true);
            CountryUtil.setCountry("");
        }
        // Posted on every change with the country now in effect.
        Sly.Companion.postMessage(new CountryChangeEvent(CountryUtil.getCountry()));
    }


    private void onBackClick(View view) {
        finish();
    }


}
