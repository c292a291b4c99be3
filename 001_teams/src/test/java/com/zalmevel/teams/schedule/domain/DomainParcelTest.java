package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.schedule.eteams.domain.CooperateUIMessage;
import com.zalmevel.teams.schedule.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapperTest.fullSchedule;
import static com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapperTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The domain classes that cross the AIDL boundary come out of a Parcel as they went in.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainParcelTest {

    private static <T extends Parcelable> T reparcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // a trailing marker shows the reader took exactly what the writer wrote
            parcel.writeInt(0x5eed);
            parcel.setDataPosition(0);
            T copy = creator.createFromParcel(parcel);
            assertEquals(0x5eed, parcel.readInt());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void domainObjectsSurviveAParcel() {
        Schedule schedule = fullSchedule(9L);
        schedule.setOperation(15L);
        schedule.setEventId(44L);
        schedule.setDisplay_name("张三");
        schedule.setRepeat("week");
        schedule.oldId = 8L;
        FeedBack feedBack = new FeedBack();
        feedBack.setName("李四");
        feedBack.setDetail("收到");
        feedBack.setFeedTime(1_700_000_001_000L);
        schedule.setFeedBacks(new ArrayList<>(Collections.singletonList(feedBack)));

        Schedule s = reparcel(schedule, Schedule.CREATOR);
        assertEquals(GsonUtil.toJson(schedule), GsonUtil.toJson(s));
        assertEquals(8L, s.oldId);

        Schedule empty = reparcel(new Schedule(), Schedule.CREATOR);
        assertNull(empty.getRepeatParam());
        assertNull(empty.getAttachments());
        assertNull(empty.getScheduleAddressList());
        assertNull(empty.getFeedBacks());
        assertNull(reparcel(new ScheduleRepeatParam(), ScheduleRepeatParam.CREATOR)
                .getRepeatTimeExclusionList());

        Attachment synced = new Attachment();
        synced.setSynced(true);
        synced.setName("录音.amr");
        assertTrue(reparcel(synced, Attachment.CREATOR).isSynced());

        NoteGroup group = group(12L, "工作");
        assertEquals(GsonUtil.toJson(group), GsonUtil.toJson(reparcel(group, NoteGroup.CREATOR)));

        User user = new User("c1", "u2");
        assertEquals(GsonUtil.toJson(user), GsonUtil.toJson(reparcel(user, User.CREATOR)));
        CooperateUIMessage message = new CooperateUIMessage();
        message.setId("m3");
        message.setContent("明天十点开会");
        assertEquals(GsonUtil.toJson(message),
                GsonUtil.toJson(reparcel(message, CooperateUIMessage.CREATOR)));
    }
}
