package com.learn.sxzjpx;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.ui.activity.SetActivity;
import com.learn.sxzjpx.utils.Evs;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The study sync a screen sends when it starts. */
public class StudySyncTest extends AppTestBase {

    /** Counts the list refresh the sync posts. */
    public static class ListUpdates {
        volatile int count;

        @Subscribe
        public void on(IEventBus.EvsCourseListUpdate e) {
            count++;
        }
    }

    @Test
    public void screenStartSendsStudyTimeAndStoresTheReturnedProgress() {
        HomepageActivity home = login(startApp(LoginActivity.class), "learner", "123456");
        // The recommend tab stores course 101 (learning_time 2 h; the server holds 1800 s: 25%).
        waitFor(() -> DatabaseManage.getInstance().getCourse(101) != null);
        assertEquals(25.0, DatabaseManage.getInstance().getCourse(101).progress, 0);
        settle();
        // 360 s of study on an item of course 101, not yet sent (as the player leaves it).
        ScormStudy row = new ScormStudy();
        row.sco_id = "ITEM1_1";
        row.course_id = 101;
        row.session_time = 360;
        row.learn_times = 2;
        row.lesson_location = 42;
        row.last_learn_time = "2026-06-01 10:00:00";
        DatabaseManage.getInstance().saveScormStudy(row);
        ListUpdates updates = new ListUpdates();
        Evs.reg(updates);

        // Opening the settings screen starts the sync: datetime.do, then study_sync.do.
        click(home.findViewById(R.id.iv_right));
        next(home, SetActivity.class);
        waitFor(() -> updates.count > 0);

        // The server added the 360 s: (1800 + 360) / 7200 = 30%, which the app stores.
        CourseBean course = DatabaseManage.getInstance().getCourse(101);
        assertEquals(30.0, course.progress, 0);
        assertEquals(0, course.status);
        ScormStudy synced = DatabaseManage.getInstance().getScormStudy("ITEM1_1", 101);
        assertEquals(0, synced.session_time);
        assertEquals(0, synced.learn_times);
        assertEquals(42, synced.lesson_location);
        assertEquals(30.0, DatabaseManage.getInstance().getCourseProgress(101), 0);
    }
}
