package com.ralletix.ipcam.playback;

import java.util.List;

/**
 * Per-day record for playback. isData and is_move_Data start false, and playItems starts null
 * until it is set.
 */
public class PlaybackData
{

	int day;
	String date;
	int year;
	int month;
	int draw_day;
	boolean isData = false;
	boolean is_move_Data=false;
	/**
	 * Stays null for a day whose list was never set. BackMenuAdapter22 treats a null list as
	 * having no hours.
	 */
	List<PlayItem> playItems=null;
	/**
	 * @return the playItems
	 */
	public List<PlayItem> getPlayItems()
	{
		return playItems;
	}
	/**
	 * @param playItems the playItems to set
	 */
	public void setPlayItems(List<PlayItem> playItems)
	{
		this.playItems = playItems;
	}
	/**
	 * @return the day
	 */
	public int getDay()
	{
		return day;
	}
	/**
	 * @param day the day to set
	 */
	public void setDay(int day)
	{
		this.day = day;
	}
	/**
	 * @return the isData
	 */
	public boolean isData()
	{
		return isData;
	}
	/**
	 * @param isData the isData to set
	 */
	public void setData(boolean isData)
	{
		this.isData = isData;
	}
	/**
	 * @return the date
	 */
	public String getDate()
	{
		return date;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date)
	{
		this.date = date;
	}
	/**
	 * @return the year
	 */
	public int getYear()
	{
		return year;
	}
	/**
	 * @param year the year to set
	 */
	public void setYear(int year)
	{
		this.year = year;
	}
	/**
	 * @return the month
	 */
	public int getMonth()
	{
		return month;
	}
	/**
	 * @param month the month to set
	 */
	public void setMonth(int month)
	{
		this.month = month;
	}
	/**
	 * @return the draw_day
	 */
	public int getDraw_day()
	{
		return draw_day;
	}
	/**
	 * @param draw_day the draw_day to set
	 */
	public void setDraw_day(int draw_day)
	{
		this.draw_day = draw_day;
	}
	/**
	 * @return the is_move_Data
	 */
	public boolean isIs_move_Data()
	{
		return is_move_Data;
	}
	/**
	 * @param is_move_Data the is_move_Data to set
	 */
	public void setIs_move_Data(boolean is_move_Data)
	{
		this.is_move_Data = is_move_Data;
	}
	
	
	
	
}
