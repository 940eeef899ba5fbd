/*
 * Reads province and city entries from the app's XML resource with a pull parser and keeps them in
 * two lists whose indexes match. parseProvinceCity walks the events once. Each State start tag
 * begins a Province, each City start tag is added to the current city list, and the State end tag
 * adds both to the lists. Callers run parseProvinceCity first and then read getProvinceList and
 * getCityList, where entry i of the city list holds the cities of province i.
 */
package com.pt.gamesdk.help;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.pt.gamesdk.R;
import com.pt.gamesdk.ui.City;
import com.pt.gamesdk.ui.Province;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 读取省份数据及对应城市数据
 */
public class AnalysisXML 
{
	private static final String TAGCITY = "City";

	private static final String TAGPROVICE = "State";

	/**
	 * Index i holds the cities of provinceList entry i; a State with no City tags adds a null
	 * entry here.
	 */
	private  ArrayList<ArrayList<City>> cityListCity =  new ArrayList<ArrayList<City>>();
	private  ArrayList<Province> provinceList =  new ArrayList<Province>();
	private Context ctx;

	public AnalysisXML(Context aCtx)
	{
		ctx = aCtx;
	}
	
	/**
	 * 使用XmlPullParser解析xml中的省份及城市信息
	 * @return true 解析成功，false 解析失败
	 */
	public boolean parseProvinceCity()
	{
		XmlPullParser parser = createPullParser();

		if (parser == null)
			return false;

		try
		{
			ArrayList<City> listCity = null;
			Province pro = null;
			City cit;
			int eventType = parser.getEventType();

			while (XmlPullParser.END_DOCUMENT != eventType)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						// Parsing starts with fresh province and city lists, so the first City
						// tags have a list to join.
						provinceList = new ArrayList<Province>();
						listCity = new ArrayList<City>();
						break;
					case XmlPullParser.START_TAG:

						String name = parser.getName();
						if (TAGPROVICE.equals(name))
						{
							pro  =  new  Province() ;
							// Attribute order is fixed: the first attribute is the name and the
							// second must parse as a decimal int code.
							pro.setName(parser.getAttributeValue( 0 ));
		                    pro.setCode(Integer.parseInt ( parser. getAttributeValue( 1 )));
						} else if (TAGCITY.equals(name))
						{
							cit = new City();
							cit.setName(parser.getAttributeValue( 0 ));
							cit.setCode(Integer.parseInt ( parser. getAttributeValue( 1 )));
							if (listCity == null )
	                            listCity =  new  ArrayList<City>() ;
	                        listCity.add(cit);
						}
						break;
					case XmlPullParser.END_TAG:
						if (TAGPROVICE.equals(parser.getName()))
						{
							 // The province and its cities are added here, on the end tag, and
							 // then cleared, so the next City tag starts a new list for the next
							 // State.
							 provinceList.add(pro);
	                         cityListCity.add(listCity);
	                         pro = null;
	                         listCity = null;
						}

					default:
						break;
				}

				try
				{
					eventType = parser.next();
				} catch (IOException e)
				{
					e.printStackTrace();

					return false;
				}
			}
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();

			return false;
		} finally
		{
			((XmlResourceParser) parser).close();
		}

		return true;
	}

	/**
	 * Returns an XmlResourceParser, which is why the finally block in parseProvinceCity can cast
	 * and close it.
	 */
	XmlPullParser createPullParser() 
	{
		return ctx.getResources().getXml(R.xml.chinese);
	}

	public ArrayList<ArrayList<City>> getCityList()
	{
		return cityListCity;
	}
	
	public ArrayList<Province> getProvinceList()
	{
		return provinceList;
	}

}
