/*
 * Checks the data rules behind course detail, playback and sync, using ParseUtil and
 * DatabaseManage. A manifest written to a temp file must parse into the default organization's
 * item tree. Course progress must combine stored progress with saved study seconds. A course sync
 * must merge stored and incoming study rows, and saving courses must replace rows by class and
 * assignment. AppTestBase recycles DatabaseManage after each test, so every test first stores a
 * signed-in user through loggedInDb and gets a fresh instance.
 */
package com.learn.sxzjpx;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.utils.ParseUtil;
import com.learn.sxzjpx.utils.SharedPreUtil;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the course detail, player and sync rest on: the manifest tree, course progress, the sync's zeroing. */
public class CourseRulesTest extends AppTestBase {

    @Test
    public void manifestParsesToTheDefaultOrganizationsTree() throws Exception {
        File f = File.createTempFile("imsmanifest", ".xml");
        f.deleteOnExit();
        // The manifest uses a default namespace plus an adlcp prefix, which exercises matching by
        // local name. ORG1 comes first but default names ORG2, so ORG1's item X must not appear.
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<manifest xmlns=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2\""
                + " xmlns:adlcp=\"http://www.adlnet.org/xsd/adlcp_rootv1p2\">"
                + "<organizations default=\"ORG2\">"
                + "<organization identifier=\"ORG1\"><title>Other</title><item identifier=\"X\" identifierref=\"R1\"><title>x</title></item></organization>"
                + "<organization identifier=\"ORG2\"><title>Course</title>"
                + "<item identifier=\"G1\"><title> Chapter 1 </title>"
                + "<item identifier=\"G1_1\" identifierref=\"R1\"><title>1.1</title></item>"
                + "<item identifier=\"G1_2\" identifierref=\"R2\"><title>1.2</title></item></item>"
                + "<item identifier=\"G2\" identifierref=\"R3\"><title>Chapter 2</title></item>"
                + "<item identifier=\"G3\" identifierref=\"NONE\"><title>Chapter 3</title></item>"
                + "</organization></organizations>"
                + "<resources><resource identifier=\"R1\" adlcp:scormtype=\"sco\" href=\"sco01/index.html\"/>"
                + "<resource identifier=\"R2\" href=\"sco02/index.html\"/><resource identifier=\"R3\" href=\"sco03/index.html\"/>"
                + "</resources></manifest>").getBytes(StandardCharsets.UTF_8));
        ScormBean root = new ParseUtil().parseCourseManifestList(f.getPath());

        // Only ORG2's top-level items count: G1, G2 and G3, with G1's two children nested below
        // it.
        assertEquals(3, root.childList.size());
        ScormBean g1 = root.childList.get(0);
        // G1 has no identifierref, so both it and href are empty, and the spaces around its title
        // are trimmed.
        assertEquals(Arrays.asList("G1", "", "Chapter 1", "", 2), Arrays.asList(g1.identifier, g1.identifierref, g1.title, g1.href, g1.childList.size()));
        ScormBean c12 = g1.childList.get(1);
        assertEquals(Arrays.asList("G1_2", "R2", "1.2", "sco02/index.html"), Arrays.asList(c12.identifier, c12.identifierref, c12.title, c12.href));
        // R1 is found even though that resource also carries a prefixed adlcp attribute.
        assertEquals("sco01/index.html", g1.childList.get(0).href);
        assertTrue(c12.childList.isEmpty());
        ScormBean g2 = root.childList.get(1);
        assertEquals(Arrays.asList("G2", "R3", "sco03/index.html", 0), Arrays.asList(g2.identifier, g2.identifierref, g2.href, g2.childList.size()));
        // identifierref naming no resource: no href.
        assertEquals("", root.childList.get(2).href);
    }

    @Test
    public void courseProgressAddsUnsentStudyTimeTruncatedAndCapped() {
        DatabaseManage db = loggedInDb();
        // course arguments are id, elective flag, status, stored progress and hours.
        db.saveCourse(course(2, 0, 0, 50, 1)); // not elected: no elective row
        db.saveCourse(course(3, 1, 1, 40, 1)); // finished
        // learning_time is in hours, so 1.5 h becomes the 5400 s divisor.
        db.saveCourse(course(4, 1, 0, 10, 1.5));
        db.saveCourse(course(5, 1, 0, 90, 1));
        db.saveCourse(course(6, 1, 0, 25.58, 2));
        // Rows for different sco ids of the same course add up: 1000 + 79 = 1079 s for course 4.
        db.saveScormStudy(study("A", 4, 1000));
        db.saveScormStudy(study("B", 4, 79));
        db.saveScormStudy(study("A", 5, 3600));
        // This row for course 2 must not raise that course's progress.
        db.saveScormStudy(study("A", 2, 3600));

        // Course 1 was never saved, and its progress is 0.
        assertEquals(0, db.getCourseProgress(1), 0);
        assertEquals(0, db.getCourseProgress(2), 0);
        // Status 1 means finished and gives 100, even though the stored progress is 40.
        assertEquals(100, db.getCourseProgress(3), 0);
        // 10 + 1079 / 5400 * 100 = 29.98..., truncated to one decimal.
        assertEquals(29.9, db.getCourseProgress(4), 0);
        // 90 + 100 = 190, capped.
        assertEquals(100, db.getCourseProgress(5), 0);
        // No study rows: the stored progress, truncated.
        assertEquals(25.5, db.getCourseProgress(6), 0);
    }

    @Test
    public void syncedRowsKeepTheStoredCountersAndIncomingOnesAreZeroed() {
        DatabaseManage db = loggedInDb();
        // This is the stored row that the incoming A must merge with; its counters are
        // session_time 100 and learn_times 3.
        ScormStudy stored = study("A", 7, 100);
        stored.learn_times = 3;
        stored.lesson_location = 5;
        stored.last_learn_time = "2026-01-01 08:00:00";
        db.saveScormStudy(stored);
        ScormStudy inA = study("A", 0, 50);
        inA.learn_times = 1;
        inA.lesson_location = 80;
        inA.scorm_status = 1;
        inA.last_learn_time = "2026-02-02 09:00:00";
        ScormStudy inB = study("B", 0, 40);
        inB.learn_times = 2;
        inB.lesson_location = 9;

        // Syncs course 7 with two rows: A matches the stored row and B is new.
        db.saveCourseScormStudy(7, Arrays.asList(inA, inB));

        // The merge leaves one row per sco id, so A is not duplicated.
        assertEquals(2, db.getCourseToScorm(7).size());
        ScormStudy a = db.getScormStudy("A", 7);
        // A keeps its stored session_time and learn_times but takes lesson_location, scorm_status
        // and last_learn_time from the incoming row.
        assertEquals(Arrays.asList(100, 3, 80, 1, "2026-02-02 09:00:00"),
                Arrays.asList(a.session_time, a.learn_times, a.lesson_location, a.scorm_status, a.last_learn_time));
        ScormStudy b = db.getScormStudy("B", 7);
        // B is inserted with its counters zeroed: the incoming 40 s and 2 learn_times are dropped,
        // while lesson_location 9 is kept.
        assertEquals(Arrays.asList(0, 0, 9), Arrays.asList(b.session_time, b.learn_times, b.lesson_location));
        // The zeroing is applied to the passed objects themselves, as the incoming A shows.
        assertEquals(Arrays.asList(0, 0), Arrays.asList(inA.session_time, inA.learn_times));
    }

    @Test
    public void savingACourseReplacesOnlyItsRowOfTheSameClassAndAssignment() {
        DatabaseManage db = loggedInDb();
        // inClass and elected share class 3 and neither sets assign_id, so the later elected row
        // replaces inClass. assigned differs by assign_id 4 and keeps its own row, which leaves 2
        // rows.
        CourseBean inClass = course(8, 0, 0, 0, 1), assigned = course(8, 0, 0, 0, 1), elected = course(8, 1, 0, 0, 1);
        inClass.class_id = 3;
        assigned.assign_id = 4;
        elected.class_id = 3;
        db.saveCourseAll(Arrays.asList(inClass, assigned, elected));
        assertEquals(2, db.getCourseList(8).size());
        // The course lookup returns the class 3 data for course 8.
        assertEquals(3, db.getCourse(8).class_id);
    }

    /** The database belongs to the signed-in user, so one is saved first. */
    private static DatabaseManage loggedInDb() {
        // Stored before getInstance is called, so the instance created next sees this user.
        SharedPreUtil.instance().put("user_info", "{\"status\":1,\"user\":{\"id\":\"1001\",\"realname\":\"张学员\"}}");
        return DatabaseManage.getInstance();
    }

    private static CourseBean course(int id, int elective, int status, double progress, double hours) {
        CourseBean c = new CourseBean();
        c.course_id = id;
        // course_no is derived from the id, so C8 for course 8.
        c.course_no = "C" + id;
        c.is_elective = elective;
        c.status = status;
        c.progress = progress;
        c.learning_time = hours;
        return c;
    }

    private static ScormStudy study(String sco, int courseId, int seconds) {
        ScormStudy s = new ScormStudy();
        s.sco_id = sco;
        s.course_id = courseId;
        // session_time holds study seconds; it is the value the progress rules add up.
        s.session_time = seconds;
        return s;
    }
}
