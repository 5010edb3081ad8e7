/*
 * Shows the stored picture or signature for the record in AppState.selectedId and lets the user
 * replace it. onCreate reads the intent extras into fields: whether a retake is allowed, whether
 * the record is a route or an undelivered one, picture or signature mode, and the recipient name.
 * onResume then loads the matching Attachment from DatabaseHelper and fills the image, name and
 * title. Because of this, the screen is redrawn each time it comes back to the foreground,
 * including after a capture screen. The Change button starts either the signature capture screen
 * or the camera helper, and onActivityResult reacts to request codes 1 and 2.
 */
package com.ralvivia.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.android.R;
import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.BitmapEncoder;
import com.ralvivia.android.util.ImageCapture;

public class ShowPictureOrSignatureActivity extends Activity {

    private String tag = ShowPictureOrSignatureActivity.class.getSimpleName();

    private Button backButton;
    private ImageView pictureView;
    private Button changeButton;
    private TextView nameView;
    private TextView signedByView;
    private TextView titleView;
    private ImageCapture cameraHelper;

    private String deliveryMode = null;
    private String pictureOrSignature = null;
    private String recipientName = null;
    private boolean hasResult = false;

    /**
     * Opened in onCreate and read in onResume, which Android always calls after onCreate, so it is
     * set before the first lookup.
     */
    DatabaseHelper database = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new DatabaseHelper(this);
        setContentView(R.layout.show_picture_or_signature);
        initViews();


    }

    private void initViews() {
        changeButton = (Button) findViewById(R.id.change_button);
        pictureView = (ImageView) findViewById(R.id.image_view);
        backButton = (Button) findViewById(R.id.back_button);
        nameView = (TextView) findViewById(R.id.recipient_name);
        signedByView = (TextView) findViewById(R.id.textView_SignedBy);
        titleView = (TextView) findViewById(R.id.dashboard_item_details_title_id);

        // The launching intent must carry an extras bundle, because getExtras() is dereferenced
        // with no null check. The retake flag only switches between visible and invisible; a
        // missing or unknown value leaves the layout's default.
        if (this.getIntent().getExtras().getString("allowToRetake") != null) {
            if (this.getIntent().getExtras().getString("allowToRetake").equalsIgnoreCase("Allowed")) {
                changeButton.setVisibility(View.VISIBLE);
            } else if (this.getIntent().getExtras().getString("allowToRetake").equalsIgnoreCase("NotAllowed")) {
                // INVISIBLE hides the button but keeps its space in the layout.
                changeButton.setVisibility(View.INVISIBLE);
            }
        }


        // The key spelling "isRouteOrUdelive" has to match the callers, and the same key is passed
        // on to the capture and preview screens.
        if (this.getIntent().getExtras().getString("isRouteOrUdelive") != null) {
            deliveryMode = this.getIntent().getExtras().getString("isRouteOrUdelive");
        }


        if (this.getIntent().getExtras().getString("isSignatureOrPicture") != null) {
            pictureOrSignature = this.getIntent().getExtras().getString("isSignatureOrPicture");
        }


        // The "Name" extra must be present. The literal "Name", in any case, means there is no
        // recipient, so both the name and the signed-by label are removed.
        if (this.getIntent().getStringExtra("Name").equalsIgnoreCase("Name")) {
            nameView.setVisibility(View.GONE);
            nameView.setText("");
            signedByView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            signedByView.setVisibility(View.VISIBLE);
            nameView.setText(this.getIntent().getStringExtra("Name"));
            recipientName = this.getIntent().getStringExtra("Name");
        }


        // The listeners read pictureOrSignature when clicked, not now, so they see the value set
        // above.
        setListeners();
    }

    /**
     * onResume() - show the stored picture or signature of the selected record.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "onResume() Start");


        // When the source extra was missing, nothing is loaded and the layout's placeholder
        // content stays.
        if (pictureView != null && deliveryMode != null) {
            if (deliveryMode.equalsIgnoreCase("Undelivered")) {
                if (database != null) {
                    // Undelivered records are looked up with getUndeliveredSignature and route
                    // stops with getRouteStopSignature, both keyed by AppState.selectedId.
                    Attachment attachment = database.getUndeliveredSignature(AppState.selectedId);

                    if (attachment != null && pictureOrSignature != null) {

                        // In Picture mode the image bytes come from getPicture() and the name
                        // labels are hidden. In Signature mode the bytes come from getData(), and
                        // getMimeType() supplies the text shown as the signer's name.
                        if (pictureOrSignature.equalsIgnoreCase("Picture")) {
                            if (attachment.getPicture() != null) {
                                // When the field is null, the ImageView keeps whatever it showed
                                // before.
                                pictureView.setImageBitmap(BitmapEncoder.decodeBitmap(attachment.getPicture()));
                            }
                            nameView.setVisibility(View.GONE);
                            nameView.setText("");
                            signedByView.setVisibility(View.GONE);
                            titleView.setText(R.string.title_display_picture);

                        } else if (pictureOrSignature.equalsIgnoreCase("Signature")) {
                            if (attachment.getData() != null) {
                                pictureView.setImageBitmap(BitmapEncoder.decodeBitmap(attachment.getData()));
                            }

                            // With no value, the name labels keep the visibility chosen in
                            // initViews.
                            if (attachment.getMimeType() != null) {
                                nameView.setVisibility(View.VISIBLE);
                                nameView.setText(attachment.getMimeType());
                                signedByView.setVisibility(View.VISIBLE);
                            }

                            titleView.setText(R.string.title_display_signature);

                        }
                    }

                }

            } else if (deliveryMode.equalsIgnoreCase("Route")) {

                // Mirrors the Undelivered branch above, field for field.
                if (database != null) {
                    Attachment attachment = database.getRouteStopSignature(AppState.selectedId);

                    if (attachment != null && pictureOrSignature != null) {

                        if (pictureOrSignature.equalsIgnoreCase("Picture")) {
                            if (attachment.getPicture() != null) {
                                pictureView.setImageBitmap(BitmapEncoder.decodeBitmap(attachment.getPicture()));
                            }
                            nameView.setVisibility(View.GONE);
                            nameView.setText("");
                            signedByView.setVisibility(View.GONE);
                            titleView.setText(R.string.title_display_picture);


                        } else if (pictureOrSignature.equalsIgnoreCase("Signature")) {
                            if (attachment.getData() != null) {
                                pictureView.setImageBitmap(BitmapEncoder.decodeBitmap(attachment.getData()));
                            }

                            if (attachment.getMimeType() != null) {
                                nameView.setVisibility(View.VISIBLE);
                                nameView.setText(attachment.getMimeType());
                                signedByView.setVisibility(View.VISIBLE);

                            }
                            titleView.setText(R.string.title_display_signature);
                        }
                    }

                }
            }
        }
        Log.d(tag, "onResume() End");
    }


    /**
     * setListeners() - For the Change button and the Back button, set onClickListeners.
     */
    private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on pictureOrSignature having been set from the intent. Any value other
                // than Picture or Signature makes the button do nothing.
                if (pictureOrSignature.equalsIgnoreCase("Picture")) {
                    launchPictureCapture();
                } else if (pictureOrSignature.equalsIgnoreCase("Signature")) {
                    launchSignatureCapture();
                }
            }

        });

    }


    /**
     * launchSignatureCapture() - Launch the CaptureSignature Activity.
     */
    private void launchSignatureCapture() {
        Intent intent = new Intent(this, CaptureSignatureActivity.class);
        // Passes the same record id and source, plus the name currently shown, which is an empty
        // string when the labels were hidden.
        intent.putExtra("ID", AppState.selectedId);
        intent.putExtra("isRouteOrUdelive", deliveryMode);
        intent.putExtra("Name", nameView.getText().toString());
        // Request code 1 is the case handled for signatures in onActivityResult.
        startActivityForResult(intent, 1);
    }


    private void launchPictureCapture() {
        // A new helper is created on every tap and kept in a field for the duration of the
        // capture.
        cameraHelper = new ImageCapture(this);
        cameraHelper.startCapture();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android calls onActivityResult before onResume, so a new signature is shown by the
        // reload in onResume rather than here.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    hasResult = true;
                    if (data.getExtras().getString("status").equalsIgnoreCase("done")) {
                    }
                }
                break;

            case 2:
                // After a successful camera capture, a preview screen is opened for the same
                // record with the image path taken from ImageCapture. Any other result leaves this
                // screen as it is.
                if (Activity.RESULT_OK == resultCode) {
                    hasResult = true;
                    Intent intent = new Intent(ShowPictureOrSignatureActivity.this, CameraPicturrPrviewActivity.class);
                    intent.putExtra("ID", AppState.selectedId);
                    intent.putExtra("isRouteOrUdelive", deliveryMode);
                    intent.putExtra("imageUri", ImageCapture.getCurrentImagePath());
                    startActivity(intent);
                }
                break;
            default:
                break;

        }
    }

    /**
     * onBackPressed() - Close this screen
     */
    @Override
    public void onBackPressed() {
        // Closes the screen the same way the Back button does.
        finish();
    }


}
