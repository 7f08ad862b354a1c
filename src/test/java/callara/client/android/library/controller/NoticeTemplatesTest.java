/*
 * Checks, under Robolectric, that NoticeController's built-in dog and cat reminder lists agree
 * with the names that NoticeController.getName and PetNoticeBean.getName give for each reminder
 * type, and that two worming types carry one tip for both races.
 */
package callara.client.android.library.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.entity.NoticeBean;

import static org.junit.Assert.assertEquals;

/** The built-in reminders of dogs and cats: the reminder of a type is the one named for that type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class NoticeTemplatesTest {

    @Test
    public void eachRacesReminderOfATypeCarriesThatTypesName() {
        // The one shared controller supplies both lists, the name lookup and the per-race lookup,
        // so every comparison reads from the same source.
        NoticeController notices = NoticeController.getInstance();
        for (int race : new int[]{PetBreedBean.RACE_ID_DOG, PetBreedBean.RACE_ID_CAT}) {
            // The ternary picks the list for this pass's race; each reminder's stored name must
            // match the name derived from its type in two ways.
            for (NoticeBean notice : race == PetBreedBean.RACE_ID_DOG ? notices.getAllDogNotices() : notices.getAllCatNotices()) {
                PetNoticeBean bean = new PetNoticeBean();
                // Only type is set on the bean, so its getName has to derive the name from the
                // type alone.
                bean.type = notice.noticeType;
                assertEquals("race " + race + " type " + notice.noticeType, notices.getName(notice.noticeType), notice.name);
                assertEquals(bean.getName(), notice.name);
            }
        }
        // a reminder type gives dogs and cats the same tip
        for (int type : new int[]{PetNoticeBean.NOTICE_TYPE_ANTI_WORMS, PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE}) {
            // The same type is looked up once per race, and the two tips must be equal.
            assertEquals(notices.getNoticeByBreedAndType(PetBreedBean.RACE_ID_DOG, type).tip,
                    notices.getNoticeByBreedAndType(PetBreedBean.RACE_ID_CAT, type).tip);
        }
    }
}
