/*
 * Stores weather forecast rows in a local SQLite table and reads them back, either as all entries
 * for one forecast date or as the list of distinct dates split into day, month and year. A caller
 * first calls open, openToRead or openToWrite, which builds the inner SQLiteHelper and keeps a
 * database handle in sqLiteDatabase. The insert, query and delete methods all rely on that helper
 * and handle, and close releases the helper. Reading one date also turns each row's stored icon
 * code into a bundled Bitmap.
 */
package com.zenratia.temperature.checker.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenratia.temperature.checker.R;
import com.zenratia.temperature.checker.classes.ForecastDateData;
import com.zenratia.temperature.checker.classes.ForecastWeatherData;

import java.util.ArrayList;
import java.util.List;

public class SqliteForecast {

	/**
	 * Filled by SQLite autoincrement: the insert never sets it, but getSingleForecastData reads it
	 * back into row_id.
	 */
	public static final String KEY_ROW_ID="row_id";

	public static final String KEY_DATE_TIME="date_time";
	public static final String KEY_FORECAST_DATE="forecast_date";
	public static final String KEY_FORECAST_TIME="forecast_time";
	/**
	 * Queries must use these constants, because the stored column names are the string values,
	 * which do not always match the constant names.
	 */
	public static final String KEY_FORECAST_DATE_TIME="forecats_date_time";
	
	public static final String KEY_HUMIDITY="humidity";
	
	public static final String KEY_PRESSURE="pressure";
	public static final String KEY_RAIN_VOLUMN="rain_volumn";
	
	public static final String KEY_SUN_RISE="sun_rise";
	public static final String KEY_SUN_SET="sun_set";
	
	public static final String KEY_TEMP_CELSIUS="temp_celsius";
	public static final String KEY_TEMP_FAHRENHIET="temp_fahrenhiet";
	public static final String KEY_WEATHER_ICON="weather_icon";
	public static final String KEY_WEATHER_MAIN_DESC="weather_main_desc";
	public static final String KEY_WEATHER_SUB_DESC="weather_sub_desc";
	public static final String KEY_WIND_DEGREE="wind_degree";
	public static final String KEY_WIND_SPEED="wind_speed";
	public static final String KEY_WIND_DIRECTION="wind_direction";
	
	
	
	public static final String FORECAST_TABLE="weather_forecast";
	public static final String DATABASE_NAME="weather_forecast_data.db";
	/**
	 * Passed to the helper; onCreate runs only when no database file of this name exists yet.
	 */
	public static final int DATABASE_VERSION=1;
	
	/**
	 * Scratch fields reused by the read loops, which assign a new object to them for each row, so
	 * every list entry is a separate object.
	 */
	ForecastDateData forecast_dates;
	ForecastWeatherData single_forecast_data;
	
	/**
	 * Every column except row_id is declared varchar, so numbers such as humidity or wind speed
	 * are stored and returned as strings.
	 */
	private static final String CREATE_FORECAST_TABLE="create table "+FORECAST_TABLE+" "
			+"("+KEY_ROW_ID+" integer primary key autoincrement, "
			+ KEY_DATE_TIME+" varchar(200), "
			+ KEY_FORECAST_DATE+" varchar(200),"
			+ KEY_FORECAST_TIME+" varchar(200),"
			+ KEY_FORECAST_DATE_TIME+" varchar(200),"
			+ KEY_HUMIDITY+" varchar(200),"
			+ KEY_PRESSURE+" varchar(200),"
			+ KEY_RAIN_VOLUMN+" varchar(200),"
			+ KEY_SUN_RISE+" varchar(200),"
			+ KEY_SUN_SET+" varchar(200),"
			+ KEY_TEMP_CELSIUS+" varchar(200),"
			+ KEY_TEMP_FAHRENHIET+" varchar(200),"
			+ KEY_WEATHER_ICON+" varchar(500),"
			+ KEY_WEATHER_MAIN_DESC+" varchar(200),"
			+ KEY_WEATHER_SUB_DESC+" varchar(200),"
			+ KEY_WIND_DEGREE+" varchar(200),"
			+ KEY_WIND_SPEED+" varchar(200),"
			+ KEY_WIND_DIRECTION+" varchar(200)"+");";
	
	
	private Context mContext;
	/**
	 * Created anew by each open method; the query and delete methods need it (and the handle
	 * below) to be set first.
	 */
	private SQLiteHelper sqLiteHelper;
	private SQLiteDatabase sqLiteDatabase;

	public SqliteForecast(Context ctx){
		this.mContext=ctx;
	}
	
	/**
	 * Same effect as openToWrite: builds a helper and opens the database for writing, creating the
	 * table on first use.
	 */
	public SqliteForecast open() throws SQLException{

		sqLiteHelper=new SQLiteHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		sqLiteDatabase=sqLiteHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Gets the handle through getReadableDatabase; the query methods fetch their own readable
	 * handle again anyway.
	 */
	public SqliteForecast openToRead() throws SQLException {
		sqLiteHelper=new SQLiteHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		sqLiteDatabase=sqLiteHelper.getReadableDatabase();
		return this;
	}
	
	public SqliteForecast openToWrite() throws SQLException {
		sqLiteHelper=new SQLiteHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		sqLiteDatabase=sqLiteHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper, which closes the database it opened; a call before any open method would
	 * hit a null helper.
	 */
	public void close(){
		sqLiteHelper.close();
	}
	
	/**
	 * Trims every field before storing it, so any null field throws NullPointerException before
	 * anything is written.
	 */
	public long InsertForecastData(ForecastWeatherData forecastWeatherData) {
		ContentValues values=new ContentValues();
		values.put(KEY_DATE_TIME, forecastWeatherData.date_time.trim());
		values.put(KEY_FORECAST_DATE, forecastWeatherData.forecast_date.trim());
		values.put(KEY_FORECAST_TIME, forecastWeatherData.forecast_time.trim());
		values.put(KEY_FORECAST_DATE_TIME, forecastWeatherData.forecast_date_time.trim());
		values.put(KEY_HUMIDITY, forecastWeatherData.humidity.trim());
		values.put(KEY_PRESSURE, forecastWeatherData.pressure.trim());
		values.put(KEY_RAIN_VOLUMN, forecastWeatherData.rainVolumeForLast3Hours.trim());
		values.put(KEY_SUN_RISE, forecastWeatherData.sunRise.trim());
		values.put(KEY_SUN_SET, forecastWeatherData.sunSet.trim());
		values.put(KEY_TEMP_CELSIUS, forecastWeatherData.temperature_celsius.trim());
		values.put(KEY_TEMP_FAHRENHIET, forecastWeatherData.temperature_fahrenheit.trim());
		values.put(KEY_WEATHER_ICON, forecastWeatherData.weatherIcon.trim());
		values.put(KEY_WEATHER_MAIN_DESC, forecastWeatherData.weatherMainDescription.trim());
		values.put(KEY_WEATHER_SUB_DESC, forecastWeatherData.weatherSubDescription.trim());
		values.put(KEY_WIND_DEGREE, forecastWeatherData.windDegree.trim());
		values.put(KEY_WIND_SPEED, forecastWeatherData.windSpeed.trim());
		values.put(KEY_WIND_DIRECTION, forecastWeatherData.windDirection.trim());
		
		// insertOrThrow throws SQLException on failure rather than returning -1; on success it
		// returns the new row_id.
		return sqLiteDatabase.insertOrThrow(FORECAST_TABLE, null, values);
	}
	
	
	/**
	 * Returns one ForecastWeatherData per row whose forecast_date exactly equals selected_date, or
	 * an empty list when none match.
	 */
	public List getSingleForecastData(String selected_date){
		List forecast_list=new ArrayList();
		
		// Replaces the stored handle with a readable one from the same helper, so open must have
		// been called first.
		sqLiteDatabase=sqLiteHelper.getReadableDatabase();
		// The date is bound as a ? argument, so it is never spliced into the SQL text.
		String SELECT_MASTER_SQL = "SELECT * FROM "+ FORECAST_TABLE+" WHERE "+ KEY_FORECAST_DATE+"=?"; 
		Cursor cursor = sqLiteDatabase.rawQuery(SELECT_MASTER_SQL, new String[] { String.valueOf(selected_date) });
		
		// An empty result skips the loop, and the cursor is closed either way below.
		if((cursor!=null) && (cursor.getCount()>0)){
			if(cursor.moveToFirst()){
				
				do{
					single_forecast_data=new ForecastWeatherData();
					single_forecast_data.row_id=cursor.getInt(cursor.getColumnIndex(KEY_ROW_ID));
					single_forecast_data.date_time=cursor.getString(cursor.getColumnIndex(KEY_DATE_TIME));
					single_forecast_data.forecast_date=cursor.getString(cursor.getColumnIndex(KEY_FORECAST_DATE));
					single_forecast_data.forecast_time=cursor.getString(cursor.getColumnIndex(KEY_FORECAST_TIME));
					single_forecast_data.forecast_date_time=cursor.getString(cursor.getColumnIndex(KEY_FORECAST_DATE_TIME));
					single_forecast_data.humidity=cursor.getString(cursor.getColumnIndex(KEY_HUMIDITY));
					single_forecast_data.pressure=cursor.getString(cursor.getColumnIndex(KEY_PRESSURE));
					single_forecast_data.rainVolumeForLast3Hours=cursor.getString(cursor.getColumnIndex(KEY_RAIN_VOLUMN));
					single_forecast_data.sunRise=cursor.getString(cursor.getColumnIndex(KEY_SUN_RISE));
					single_forecast_data.sunSet=cursor.getString(cursor.getColumnIndex(KEY_SUN_SET));
					single_forecast_data.temperature_celsius=cursor.getString(cursor.getColumnIndex(KEY_TEMP_CELSIUS));
					single_forecast_data.temperature_fahrenheit=cursor.getString(cursor.getColumnIndex(KEY_TEMP_FAHRENHIET));
					single_forecast_data.weatherIcon=cursor.getString(cursor.getColumnIndex(KEY_WEATHER_ICON));
					single_forecast_data.weatherMainDescription=cursor.getString(cursor.getColumnIndex(KEY_WEATHER_MAIN_DESC));
					single_forecast_data.weatherSubDescription=cursor.getString(cursor.getColumnIndex(KEY_WEATHER_SUB_DESC));
					single_forecast_data.windDegree=cursor.getString(cursor.getColumnIndex(KEY_WIND_DEGREE));
					single_forecast_data.windSpeed=cursor.getString(cursor.getColumnIndex(KEY_WIND_SPEED));
					single_forecast_data.windDirection=cursor.getString(cursor.getColumnIndex(KEY_WIND_DIRECTION));
					
					// The icon code is read a second time here to choose the Bitmap decoded below.
					String weather_icon=cursor.getString(cursor.getColumnIndex(KEY_WEATHER_ICON));
					
					
					// Map the weather icon code to a bundled drawable
					Bitmap icon;
					
					// Each of 18 exact codes maps to its own drawable, and any other code falls
					// through to ic_default_weather. A null code makes equals throw.
					if(weather_icon.equals("01d"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.one_d);
 					else if(weather_icon.equals("01n"))
 						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.one_n);
					else if(weather_icon.equals("02d"))
 						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.two_d);
					else if(weather_icon.equals("02n"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.two_n);
					else if(weather_icon.equals("03d"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.three_d);
					else if(weather_icon.equals("03n"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.three_n);
					else if(weather_icon.equals("04d"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.four_d);
					else if(weather_icon.equals("04n"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.four_n);
					else if(weather_icon.equals("09d"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.nine_d);
					else if(weather_icon.equals("09n"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.nine_n);
					else if(weather_icon.equals("10d"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ten_d);
					else if(weather_icon.equals("10n"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ten_n);
					else if(weather_icon.equals("11d"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.leven_d);
					else if(weather_icon.equals("11n"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.leven_n);
					else if(weather_icon.equals("13d"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.thirteen_d);
					else if(weather_icon.equals("13n"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.thirteen_n);
					else if(weather_icon.equals("50d"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.fifty_d);
					else if(weather_icon.equals("50n"))
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.fifty_n);
						
					else 
						icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_default_weather);
					
					
					
					// The decoded Bitmap goes on the row object next to the raw code string, so
					// callers get both.
					single_forecast_data.weather_image=icon;
					forecast_list.add(single_forecast_data);
					
				}while(cursor.moveToNext());
			}
		}
		// Closed after the loop; the returned objects hold only copied values, not the cursor.
		cursor.close();
		return forecast_list;
	}

	
	/**
	 * Returns one ForecastDateData per distinct forecast_date. Without ORDER BY, SQLite does not
	 * promise any order.
	 */
	public List getForecastDatesList(){
		List forecast_dates_list=new ArrayList();
		
		sqLiteDatabase=sqLiteHelper.getReadableDatabase();
		String SELECT_MASTER_SQL = "SELECT DISTINCT "+ KEY_FORECAST_DATE+" FROM "+ FORECAST_TABLE;
		Cursor cursor = sqLiteDatabase.rawQuery(SELECT_MASTER_SQL, null);
		
		if((cursor!=null) && (cursor.getCount()>0)){
			if(cursor.moveToFirst()){
				
				do{
					forecast_dates=new ForecastDateData();
					
					String dateTimestamp=cursor.getString(cursor.getColumnIndex(KEY_FORECAST_DATE));
					forecast_dates.forecast_date=dateTimestamp;
					// Expects day-month-year separated by dashes: "25-12-2015" gives day "25",
					// month "12", year "2015". A value with fewer than two dashes throws
					// ArrayIndexOutOfBoundsException.
					String[] dateSplit=dateTimestamp.split("-");
				    String day=dateSplit[0].trim();
					String month=dateSplit[1].trim();
					String year=dateSplit[2].trim();
					
					forecast_dates.forecast_day=day;
					forecast_dates.forecast_month=month;
					forecast_dates.forecast_year=year;
					forecast_dates_list.add(forecast_dates);
					
				}while(cursor.moveToNext());
			}
		}
		// Closed after the loop, so only the copied strings in each ForecastDateData remain in
		// use.
		cursor.close();
	return forecast_dates_list;
}
	
	/**
	 * Removes every row but keeps the table. It runs on whichever handle was last assigned, so it
	 * needs an open first.
	 */
	public void deleteAllForecastData(){
		sqLiteDatabase.execSQL("delete from "+ FORECAST_TABLE);
	}
	
	/**
	 * Inner class, so it can use the outer constants; it creates the schema on first open.
	 */
	public class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			// Ignores the name, factory and version arguments and always uses DATABASE_NAME and
			// DATABASE_VERSION with the default cursor factory.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// Runs once, when the helper first creates the database file.
			db.execSQL(CREATE_FORECAST_TABLE);
			
		}

		/**
		 * Has an empty body, so a change of DATABASE_VERSION does not change an existing table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
