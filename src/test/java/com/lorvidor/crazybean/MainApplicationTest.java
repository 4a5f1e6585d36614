/*
 * Checks the work the application does at start without any login. It fetches grades and subjects,
 * opens a server session and fills the area content provider, which the test then reads through
 * AreaProviderUtil.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.lorvidor.crazybean.fengdou.myspace.dto.CityDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.ProvinceDTO;
import com.lorvidor.crazybean.fengdou.provider.area.AreaProviderUtil;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest extends AppTestSupport {

	@Test
	public void startFetchesGradesSubjectsAndCachesAreas() throws Exception {
		// The test waits until the area data is marked finished and the subject list is saved,
		// since both arrive after start-up.
		waitFor(() -> "true".equals(FileUtils.getPreference("_AREA_DATA_FINISHED_"))
				&& !FileUtils.getPreference("_SUBJECT_").isEmpty());

		// 0..9 are 三年级以下 .. 高三: the app reverses what the server sends
		assertEquals(10, MainApplication.getGrades().size());
		assertEquals("三年级以下", MainApplication.getGrades().get(0).getText());
		assertEquals("高三", MainApplication.getGrades().get(9).getText());
		assertFalse(MainApplication.getSubjects().isEmpty());
		assertFalse(FileUtils.getPreference("JSESSIONID").isEmpty());

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		List<ProvinceDTO> provinces = AreaProviderUtil.queryAllProvinces(resolver);
		assertTrue(provinces.size() > 1);
		// Index 1 requires at least two provinces, which the assertion above guarantees.
		List<CityDTO> cities = AreaProviderUtil.queryCitiesOfProvince(resolver, provinces.get(1).getValue());
		assertTrue(cities.size() > 1);
	}
}
