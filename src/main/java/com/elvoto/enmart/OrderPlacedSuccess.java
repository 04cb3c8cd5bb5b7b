/*
 * Shows a confirmation page with the order number taken from the launching intent's "ORDER_ID"
 * extra, and offers two ways out, both to HomePage. Tapping the order number row opens HomePage
 * tagged with MY_ORDERS. The image button and the system back key both open HomePage tagged with
 * HOME. Each path clears activities above HomePage and finishes this page, so back can't return
 * here.
 */
package com.elvoto.enmart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoto.enmart.services.Constants;

public class OrderPlacedSuccess extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because findViewById only searches the current
        // content view.
        setContentView(R.layout.order_placed_successfully_page);
        findView();
    }

    /**
     * this function is used to find the view components in the required layout
     */
    private void findView() {
        LinearLayout homeButtonLayout = findViewById(R.id.order_number_layout);
        ImageButton backButton = findViewById(R.id.back_button_order_placed_page);
        TextView orderNumberTextView = findViewById(R.id.order_id_text_view);
        String orderIdString = getIntent().getStringExtra("ORDER_ID");
        orderNumberTextView.setText(orderIdString);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the on-screen button through the same path as the system back key, so both
                // land on HOME.
                onBackPressed();
            }
        });
        homeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homePageIntent = new Intent(OrderPlacedSuccess.this, HomePage.class);
                // This tag is the only difference from the back path, which sends HOME instead.
                homePageIntent.putExtra("ACTIVITY_ID_TAG", Constants.MY_ORDERS);
                // With CLEAR_TOP, a HomePage already in the task has the activities above it
                // removed instead of a second copy being stacked.
                homePageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homePageIntent);
                finish();
            }
        });
    }

    /**
     * overrding the onBackPressed(). Using a custom approach to go back page
     */
    @Override
    public void onBackPressed() {
        Intent homePageIntent = new Intent(OrderPlacedSuccess.this, HomePage.class);
        homePageIntent.putExtra("ACTIVITY_ID_TAG", Constants.HOME);
        homePageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homePageIntent);
        finish();
    }
}
