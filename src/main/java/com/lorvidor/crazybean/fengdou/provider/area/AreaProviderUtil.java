/*
 * Reads province and city lists from AreaProvider through a ContentResolver and turns each row
 * into a ProvinceDTO or CityDTO, whose value is the code and whose text is the name.
 * queryProvinces and queryCities do the cursor work. The list helpers prepend a "请选择..."
 * placeholder with an empty value for selection lists. The find helpers accept a result only when
 * exactly one row matches, and otherwise return an empty DTO.
 */
package com.lorvidor.crazybean.fengdou.provider.area;

import android.content.ContentResolver;
import android.database.Cursor;

import com.lorvidor.crazybean.fengdou.myspace.dto.CityDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.ProvinceDTO;
import com.lorvidor.crazybean.fengdou.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作地理位置数据工具类
 * <p>
 * 
 */
public class AreaProviderUtil
{

	private AreaProviderUtil()
	{}

	/**
	 * 查询所有的省份
	 * 
	 * @param resolver
	 * @return
	 */
	public static List<ProvinceDTO> queryAllProvinces(ContentResolver resolver)
	{
		List<ProvinceDTO> provinces = new ArrayList<ProvinceDTO>();
		ProvinceDTO pro = new ProvinceDTO();
		pro.setValue("");
		pro.setText("请选择...");
		provinces.add(pro);
		// Provinces follow the placeholder sorted by code descending, so index 0 is always the
		// placeholder.
		provinces.addAll(queryProvinces(resolver, null, null, AreaEntity.Province.CODE + " desc"));
		return provinces;
	}

	/**
	 * 根据指定的排序条件查询满足条件的省份
	 * <p>
	 * 字段{@link AreaEntity.Province#_ID}、
	 * {@link AreaEntity.Province#CODE} 、
	 * {@link AreaEntity.Province#NAME}
	 * 
	 * @param resolver
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 *            排序条件
	 * @return
	 */
	public static List<ProvinceDTO> queryProvinces(ContentResolver resolver, String selection, String[] selectionArgs, String sortOrder)
	{
		List<ProvinceDTO> provinces = new ArrayList<ProvinceDTO>();
		final String[] strFields =
			{ "_ID", AreaEntity.Province.CODE, AreaEntity.Province.NAME };
		final Cursor cursor = resolver.query(AreaEntity.Province.CONTENT_URI, strFields, selection, selectionArgs, sortOrder);
		// Column 0 is requested but not read; indexes 1 and 2 are the code and name, in the order
		// of strFields. The count check keeps moveToFirst and the do-while from reading a row that
		// is not there when the result is empty.
		final int count = cursor.getCount();
		if (count > 0)
		{
			cursor.moveToFirst();
			do
			{
				ProvinceDTO province = new ProvinceDTO();
				province.setValue(cursor.getString(1));
				province.setText(cursor.getString(2));
				provinces.add(province);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return provinces;
	}

	/**
	 * 根据省份编码获取省份信息
	 * <p>
	 * resultList.get(0); 是ProvinceDTO类型的省份
	 * 
	 * @param resolver
	 * @param id
	 *            省份编码
	 * @return "new ProvinceDTO()" or ProvinceDTO
	 */
	public static ProvinceDTO findProvinceById(ContentResolver resolver, String id)
	{
		ProvinceDTO province = new ProvinceDTO();
		// An empty id returns the blank DTO without querying.
		if(StringUtils.isEmpty(id)) return province;
		final List<ProvinceDTO> provinceList = queryProvinces(resolver, AreaEntity.Province.CODE + "=?", new String[]
		{ id }, "");
		// Zero matches, or more than one row with the same code, both leave the blank DTO.
		if (provinceList.size() == 1)
		{
			province = provinceList.get(0);
		}
		return province;
	}
	
	/**
	 * 根据省份编码查询城市
	 * <p>
	 * resultList中第一个元素是“请选择...”的new CityDTO()
	 * 
	 * @param resolver
	 * @param id
	 *            省份编码
	 * @return
	 */
	public static List<CityDTO> queryCitiesOfProvince(ContentResolver resolver, final String id)
	{
		List<CityDTO> resultList = new ArrayList<CityDTO>();
		CityDTO placeholder = new CityDTO();
		placeholder.setValue("");
		placeholder.setText("请选择...");
		resultList.add(placeholder);
		if (!StringUtils.isEmpty(id))
		{
			// With no province id only the placeholder is returned; otherwise that province's
			// cities follow, sorted by city code descending.
			resultList.addAll(queryCities(resolver, AreaEntity.City.PCODE + "=?", new String[] { id }, AreaEntity.City.CODE + " desc"));
		}
		return resultList;
	}

	/**
	 * 根据指定的排序条件查询满足条件的城市
	 * <p>
	 * 字段：
	 * {@link AreaEntity.City#_ID}、
	 * {@link AreaEntity.City#CODE}、
	 * {@link AreaEntity.City#NAME}、
	 * {@link AreaEntity.City#PCODE}
	 * 
	 * @param resolver
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 *            排序条件
	 * @return
	 */
	public static List<CityDTO> queryCities(ContentResolver resolver, String selection, String[] selectionArgs, String sortOrder)
	{
		List<CityDTO> resultList = new ArrayList<CityDTO>();
		final String[] strFields =
			{ "_ID", AreaEntity.City.CODE, AreaEntity.City.NAME, AreaEntity.City.PCODE };
		final Cursor cursor = resolver.query(AreaEntity.City.CONTENT_URI, strFields, selection, selectionArgs, sortOrder);
		final int count = cursor.getCount();
		if (count > 0)
		{
			cursor.moveToFirst();
			do
			{
				CityDTO city = new CityDTO();
				city.setValue(cursor.getString(1));
				city.setText(cursor.getString(2));
				// Column 3 is the parent province code, copied so the caller can tell which
				// province the city belongs to.
				city.setProvinceId(cursor.getString(3));
				resultList.add(city);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return resultList;
	}
	/**
	 * 根据城市编码获取城市信息
	 * @param resolver
	 * @param id
	 * @return
	 */
	public static CityDTO findCityById(ContentResolver resolver,String id){
		CityDTO city = new CityDTO();
		if(StringUtils.isEmpty(id)) return city;
		final List<CityDTO> cityList = queryCities(resolver, AreaEntity.City.CODE + "=?", new String[] { id }, "");
		if (cityList.size() == 1)
		{
			city = cityList.get(0);
		}
		return city;
	}
	
	/**
	 * 根据省份名称查找省份信息
	 * <p>
	 * resultList.get(0);ProvinceDTO or not null ProvinceDTO Object
	 * 
	 * @param resolver
	 * @param provinceName
	 * @return
	 */
	public static ProvinceDTO findProvinceByName(ContentResolver resolver, String provinceName){
		ProvinceDTO pro = new ProvinceDTO();
		if (!StringUtils.isEmpty(provinceName))
		{
			// The given name is the subject and each stored pname is the pattern, so a stored
			// prefix matches a longer given name: given "Hebei Province", the argument "Hebei
			// Province%" LIKE "Hebei%" is true. Several provinces sharing that prefix leave the
			// blank DTO.
			List<ProvinceDTO> provinceList = queryProvinces(resolver, "? like pname||'%'", new String[] { provinceName + "%" }, "");
			if(provinceList.size()==1){
				pro = provinceList.get(0);
			}
		}
		return pro;
	}
	/**
	 * 根据省份编码和城市名称查找城市信息
	 * @param resolver
	 * @param pcode
	 * @param cityName
	 * @return
	 */
	public static CityDTO findCityByNameOfProvince(ContentResolver resolver,String pcode,String cityName){
		CityDTO city = new CityDTO();
		if (!StringUtils.isEmpty(cityName))
		{
			// The same prefix match is applied to cname, limited to cities whose pcode equals the
			// given province code; unlike findProvinceByName, no "%" is appended to cityName.
			List<CityDTO> cityList = queryCities(resolver, "pcode=? and ? like cname||'%'", new String[] { pcode,cityName },"");
			if(cityList.size()==1){
				city = cityList.get(0);
			}
		}
		return city;
	}
}
