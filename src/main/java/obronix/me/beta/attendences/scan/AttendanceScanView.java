/*
 * Fragment that shows a live camera preview and decodes codes with CodeScanner, handing each
 * decoded text, with spaces removed, to the presenter. It keeps the screen on while scanning,
 * starts the preview on resume and releases the camera on pause. It also exposes its activity and
 * a shared loader to the presenter. The presenter must be set through setPresenter before the
 * first decode arrives.
 */
package obronix.me.beta.attendences.scan;

import obronix.me.beta.R;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

public class AttendanceScanView extends Fragment implements AttendanceScanContract.View {

    private CodeScanner mCodeScanner;

    private AttendanceScanContract.Presenter presenter;


    public static AttendanceScanView newInstance() {
        return new AttendanceScanView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        final Activity activity = getActivity();
        // Keeps the screen awake while scanning by flagging the host activity's window.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View root = inflater.inflate(R.layout.fragment_scanner, container, false);
        CodeScannerView scannerView = root.findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(activity, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The decode result is moved onto the UI thread because the presenter shows
                // loaders and toasts and starts activities.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Spaces are stripped, so a scan reading AB C 12 is looked up as ABC12.
                        presenter.getEmployeeByCF(result.getText().replaceAll(" ", ""));
                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview starts it again.
                mCodeScanner.startPreview();
            }
        });


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        // Camera resources are released before super.onPause; onResume starts the preview again.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public void setPresenter(AttendanceScanContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public Activity getActivityMethod() {
        return getActivity();
    }

    public void resetScanner() {
        // Releasing and then starting the preview gives the scanner a fresh start, so a new code
        // can be decoded.
        mCodeScanner.releaseResources();
        mCodeScanner.startPreview();
    }
}
