package app.ui;

import app.banner.ContentStore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class IncaseofDbHelper extends SQLiteOpenHelper {

	// Constructor
	public IncaseofDbHelper( Context context, String appLayoutName, SQLiteDatabase.CursorFactory factory, int appLayoutVersion ){
		super( context, appLayoutName, factory, appLayoutVersion );
	}
	
	// Called when the database is created
	@Override
	public void onCreate(SQLiteDatabase document ) {
		// Create all tables here
		
	    String sqlStatement;
	    sqlStatement = ( "CREATE TABLE CGAPPLICATIONTEXT ( _ID INTEGER PRIMARY KEY, UPDATED TIMESTAMP, MSGTYPE VARCHAR, LANG VARCHAR, MSGCONTENT VARCHAR);");
	    document.execSQL(sqlStatement);

	    sqlStatement = ( "CREATE TABLE CGCONTACT ( _ID INTEGER PRIMARY KEY, SEQUENCE INTEGER, RELCONTACTTOEVENT INTEGER, RESPONDERORGANIZATION VARCHAR, COMMMETHODDESCR VARCHAR, INSTRUCTIONS VARCHAR, RESPONDERNAME VARCHAR, COMMNUMORADDR VARCHAR, RESPONDERTITLE VARCHAR,  CONTACTLIST BLOB);");
	    document.execSQL(sqlStatement);

	    sqlStatement = ( "CREATE TABLE CGEVENT ( _ID INTEGER PRIMARY KEY, EVENTID INTEGER, SEQUENCE INTEGER, RELEVENTTOPUB INTEGER, IMAGEDESCR VARCHAR, DIAGRAMTYPE VARCHAR, DIAGRAMDESCR VARCHAR, EVENTDESCRIPTION VARCHAR, IMAGETYPE VARCHAR, EVENTNAME VARCHAR, DIAGRAMDATA BLOB, IMAGEDATA BLOB , DIAGRAMLABEL VARCHAR);");
	    document.execSQL(sqlStatement);

	    sqlStatement = ( "CREATE TABLE CGORGANIZATION ( _ID INTEGER PRIMARY KEY, ORGTYPEID INTEGER, SEQUENCE INTEGER, ORGID INTEGER, RELORGTOORGTYPE INTEGER, IMAGETYPE VARCHAR, ORGNAME VARCHAR, ORGDESCRIPTION VARCHAR, IMAGEDATA BLOB );");
	    document.execSQL(sqlStatement);

	    sqlStatement = ( "CREATE TABLE CGORGLIST ( _ID INTEGER PRIMARY KEY, PUBDIRID INTEGER, CREATED TIMESTAMP );");
	    document.execSQL(sqlStatement);

	    sqlStatement = ( "CREATE TABLE CGORGTYPE ( _ID INTEGER PRIMARY KEY, SEQUENCE INTEGER, ORGTYPEID INTEGER, PORGTYPEID INTEGER, ORGTYPENAME VARCHAR, ORGTYPEDESC VARCHAR, ISACTIVE VARCHAR, IMAGEDATA BLOB, RELORGTYPETOORGLIST INTEGER, CURPUBCOUNT INTEGER );");
	    document.execSQL(sqlStatement);

	    sqlStatement = ( "CREATE TABLE CGPUBLICATION ( _ID INTEGER PRIMARY KEY, ORGID INTEGER, PUBID INTEGER, SEQUENCE INTEGER, VERSION INTEGER, LASTUPDATE TIMESTAMP, TEXTCOLOR VARCHAR, PUBDETAIL VARCHAR, PUBGUID VARCHAR, PUBLISHEDID INTEGER, IMAGEID INTEGER,  IMAGEFORMAT VARCHAR, ORGNAME VARCHAR, BOLDCOLOR VARCHAR, MUTECOLOR VARCHAR, PUBTITLE VARCHAR, IMAGEDESCR VARCHAR, BORDERCOLOR VARCHAR, AUTHTYPE VARCHAR, PASSWORD VARCHAR, IMAGEDATA BLOB, APPSTATUSCODE VARCHAR );");
	    document.execSQL(sqlStatement);

	    sqlStatement = ( "CREATE TABLE CGPUBSAVAILABLE ( _ID INTEGER PRIMARY KEY, SEQUENCE INTEGER, VERSION INTEGER, PUBLISHEDID INTEGER, ORGID INTEGER, RELPUBSAVAILTOORG INTEGER, PUBDATE TIMESTAMP, AUTHTYPE VARCHAR, PUBGUID VARCHAR, PUBTITLE VARCHAR , CREATOR INTEGER, CREATED TIMESTAMP, UPDATER INTEGER, UPDATED TIMESTAMP, APPSTATUSCODE VARCHAR, PASSWORD VARCHAR);");
	    document.execSQL(sqlStatement);

	    sqlStatement = ( "CREATE TABLE CGSETTINGS ( _ID INTEGER PRIMARY KEY, LEGALACCEPTED VARCHAR, ALLOWLOCATION VARCHAR, ALLOWPUSH VARCHAR );");
	    document.execSQL(sqlStatement);

	    sqlStatement = ( "CREATE INDEX CGCONTACT_RELCONTACTTOEVENT_INDEX ON CGCONTACT (RELCONTACTTOEVENT);");
	    document.execSQL(sqlStatement);
	    sqlStatement = ( "CREATE INDEX CGEVENT_RELEVENTTOPUB_INDEX ON CGEVENT (RELEVENTTOPUB);");
	    document.execSQL(sqlStatement);
	    sqlStatement = ( "CREATE INDEX CGORGANIZATION_RELORGTOORGTYPE_INDEX ON CGORGANIZATION (RELORGTOORGTYPE);");
	    document.execSQL(sqlStatement);
	    sqlStatement = ( "CREATE INDEX CGORGTYPE_RELORGTYPETOORGLIST_INDEX ON CGORGTYPE (RELORGTYPETOORGLIST);");
	    document.execSQL(sqlStatement);
	    sqlStatement = ( "CREATE INDEX CGPUBSAVAILABLE_RELPUBSAVAILTOORG_INDEX ON CGPUBSAVAILABLE (RELPUBSAVAILTOORG);");
	    document.execSQL(sqlStatement);

	    // A new database gets the later tables and columns at once, whichever screen opens it first.
	    ContentStore schema = new ContentStore(null, 17);
	    schema.database = document;
	    schema.prepareDatabase();
	    
		
	}

	// Called when the database version increases
	@Override
	public void onUpgrade( SQLiteDatabase appLayout, int oldVersion, int newVersion ) {
		appLayout.execSQL( "drop table if exists CGAPPLICATIONTEXT" );
		appLayout.execSQL( "drop table if exists CGCONTACT" );
		appLayout.execSQL( "drop table if exists CGEVENT" );
		appLayout.execSQL( "drop table if exists CGORGANIZATION" );
		appLayout.execSQL( "drop table if exists CGORGLIST" );
		appLayout.execSQL( "drop table if exists CGORGTYPE" );
		appLayout.execSQL( "drop table if exists CGPUBLICATION" );
		appLayout.execSQL( "drop table if exists CGPUBSAVAILABLE" );
		appLayout.execSQL( "drop table if exists CGSETTINGS" );
	    
		// Dropping the tables already removes their indexes
		appLayout.execSQL( "DROP INDEX IF EXISTS CGCONTACT_RELCONTACTTOEVENT_INDEX;" );
		appLayout.execSQL( "DROP INDEX IF EXISTS CGEVENT_RELEVENTTOPUB_INDEX;" );
		appLayout.execSQL( "DROP INDEX IF EXISTS CGORGANIZATION_RELORGTOORGTYPE_INDEX" );
		appLayout.execSQL( "DROP INDEX IF EXISTS CGORGTYPE_RELORGTYPETOORGLIST_INDEX" );
		appLayout.execSQL( "DROP INDEX IF EXISTS CGPUBSAVAILABLE_RELPUBSAVAILTOORG_INDEX" );
		
		onCreate( appLayout );

	}	

}
