/*
 * Hosts the attendance detail screen. It builds the detail fragment and its presenter over the
 * DataRepository singleton and places the fragment in contentFrame. The day to show is not passed
 * in the intent; the presenter reads it from the repository.
 */
package obronix.me.beta.attendences.dayDetail;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.utils.ActivityUtils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AttendanceDetailActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_detail);

        AttendanceDetailView attendanceDetailView = AttendanceDetailView.newInstance();
        AttendanceDetailPresenter presenter = new AttendanceDetailPresenter(
                DataRepository.getInstance(),attendanceDetailView);
        attendanceDetailView.setPresenter(presenter);


        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                attendanceDetailView, R.id.contentFrame);

    }

}
