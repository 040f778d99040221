/*
 * Shows one ad's details. onCreate reads an AdcAdData from the launching intent's extras and fills
 * the views with its icon, title, market, category, price, price-change icons, points, and the
 * condition, description and detail texts, then wires two buttons. The install button passes the
 * ad's link URL to AdcController through the inner listener. The back button uses the activity
 * itself as its listener and closes the screen. When the intent carries no ad data, the activity
 * finishes at once and logs an error, and none of the views are set up.
 */
package net.talterel.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.MessageFormat;

import jp.co.dorvalio.app.cydalin.R;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;
import net.talterel.sdk.util.StringUtils;

/**
 * 詳細画面クラス
 */
@SuppressWarnings("deprecation")
public final class AdcDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Keeps the ad given at construction, so each click on the install button forwards that same
     * ad's link URL.
     */
    class AdcOnClickListener implements View.OnClickListener {
        private AdcAdData data;

        public AdcOnClickListener(AdcAdData data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            AdcController.onClick(data.getLinkUrl());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルバー設定
        AdcUtils.setWindowTitle(this);

        // 詳細画面利用
        setContentView(R.layout.talterel_view_detail);

        // The left-icon drawable is set only when the title bar type reported by AdcUtils equals
        // the string-with-icon value.
        if (AdcUtils.getWindowTitleBarType(this) == AdcUtils.ADC_TITLEBAR_TYPE.STRING_WITH_ICON.value()) {
            setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.a_checkbox_on);
        }

        // The ad is read from the intent on a fresh start and after a restore alike, since the
        // intent is kept across both.
        AdcAdData data = (AdcAdData)getIntent().getExtras().get("INTENT_PARAM\uff3fADC_DETAIL");

        // Calling finish does not leave onCreate early. It is the else branch that keeps the view
        // setup from running without data.
        if (data == null) {
            // 表示データが無ければエラー
            super.finish();
            AdcLog.error("adcDetailActivity param error.");
        } else {
            // AppIcon設定
            ImageView appIconImageView = (ImageView)findViewById(R.id.pullDownFromTop);
            AdcController.setAppIcon(appIconImageView, data.getImageIcon());

            // AppName
            TextView appNameImageView = (TextView)findViewById(R.id.pullUpFromBottom);
            appNameImageView.setText(data.getTitle());

            // MarketName
            TextView marketNameTextView = (TextView)findViewById(R.id.both);
            marketNameTextView.setText(data.getMarketName());

            TextView categoryTextView = (TextView)findViewById(R.id.gridview);
            // An empty category hides its text view entirely rather than showing a blank label. A
            // later ad with a category makes it visible again.
            if (StringUtils.isEmpty(data.getCategory())) {
                categoryTextView.setVisibility(View.GONE);
            } else {
                categoryTextView.setText(data.getCategory());
                categoryTextView.setVisibility(View.VISIBLE);
            }

            String patternStr = null;

            // Price
            TextView priceTextView = (TextView)findViewById(R.id.talterel_detail_view_category);
            // A price of exactly zero shows the free text. Any other price is turned into a string
            // and put into the pattern's first argument slot, so a price of 300 is formatted as
            // 300 inside the priced text.
            if (0 == data.getPrice()) {
                patternStr = this.getApplicationContext().getResources().getString(R.string.talterel_list_view_price_text_view_free);
                priceTextView.setText(patternStr);
            } else {
                patternStr = this.getApplicationContext().getResources().getString(R.string.talterel_list_view_price_text_view);
                MessageFormat adcMessage = new MessageFormat(patternStr);
                priceTextView.setText(adcMessage.format(new String[] {
                    Integer.toString(data.getPrice())
                }));
            }

            // 値上値下状況アイコン
            ImageView priceUpImageView = (ImageView)findViewById(R.id.talterel_detail_view_appName);
            ImageView priceDownImageView = (ImageView)findViewById(R.id.talterel_detail_view_marketName);
            // An old price of -1 means there is no earlier price, so both arrows are hidden.
            // Otherwise the arrows follow the change: old 500 and now 300 shows the down arrow and
            // hides the up one. Equal prices hide both arrows.
            if (-1 != data.getOldPrice() && data.getOldPrice() != data.getPrice()) {
                if (data.getOldPrice() > data.getPrice()) {
                    priceUpImageView.setVisibility(View.GONE);
                    priceDownImageView.setVisibility(View.VISIBLE);
                } else if (data.getOldPrice() < data.getPrice()) {
                    priceUpImageView.setVisibility(View.VISIBLE);
                    priceDownImageView.setVisibility(View.GONE);
                }
            } else {
                priceUpImageView.setVisibility(View.GONE);
                priceDownImageView.setVisibility(View.GONE);
            }

            // ポイント
            TextView pointTextView = (TextView)findViewById(R.id.talterel_detail_view_price_imageView);
            // Points are shown only when AdcUtils enables point display and the point is non-zero.
            // In every other case the text and its icon are hidden together. A point of 1.5f is
            // formatted as 1.5 into the pattern.
            if (AdcUtils.usePointDisplayItem()) {
                if (0 != data.getPoint()) {
                    patternStr = this.getApplicationContext().getResources().getString(R.string.talterel_list_view_point_text_view);
                    MessageFormat adcMessage = new MessageFormat(patternStr);
                    pointTextView.setText(adcMessage.format(new String[] {
                        Float.toString(data.getPoint())
                    }));
                } else {
                    pointTextView.setVisibility(View.GONE);
                    ImageView pointImageView = (ImageView)findViewById(R.id.talterel_detail_view_install_button);
                    pointImageView.setVisibility(View.GONE);
                }
            } else {
                pointTextView.setVisibility(View.GONE);
                ImageView pointImageView = (ImageView)findViewById(R.id.talterel_detail_view_install_button);
                pointImageView.setVisibility(View.GONE);
            }

            // 成果発生条件
            EditText cvConditionTextView = (EditText)findViewById(R.id.talterel_detail_view_arrow_down);
            cvConditionTextView.setText(data.getCvCondition());

            // 案件の紹介
            EditText descriptionEditText = (EditText)findViewById(R.id.talterel_detail_view_point_imageView);
            descriptionEditText.setText(data.getDescription());

            // 詳細
            EditText detailTextView = (EditText)findViewById(R.id.talterel_detail_view_conversion_title_label);
            detailTextView.setText(data.getDetail());

            // インストールボタン設定
            Button installButton = (Button)findViewById(R.id.webview);
            // The install action is bound to this ad's link URL through its own listener, separate
            // from the activity's onClick.
            installButton.setOnClickListener(new AdcOnClickListener(data));

            // 戻るボタン設定
            Button backButton = (Button)findViewById(R.id.talterel_detail_view_conversionEditText);
            // The back button shares the activity's onClick, which only finishes the screen.
            backButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Only delegates to the base finish, so both the back button and the missing-data path close
     * the activity the standard way.
     */
    @Override
    public void finish() {
        super.finish();
    }
}
