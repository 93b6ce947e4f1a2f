/*
 * Lets the user add a recorder or camera entry to the dvr_db table, or edit an existing one, and
 * file it under a group whose member list is kept in group_db. onCreate reads the launching
 * intent's extras and, in edit mode, loads the chosen row. It then fills the form and builds
 * in-memory copies of all device rows and of each group's name and comma-separated device id list.
 * The type spinner's listener reshapes the port and push-alarm controls for the chosen series, and
 * the QR button starts a ZXing scan whose text onActivityResult parses into MAC, address and port
 * fields. The Done button runs saveDvrInfo, which validates input, applies the push-alarm count
 * cap, writes the row, rewrites the affected group lists and then finishes with a result.
 */
package com.pritefen.a_ramsII;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Implements View.OnClickListener itself, so the Back and Done buttons and the four push-alarm
 * checkboxes registered in onCreate all reach the single onClick, which dispatches on view id.
 */
public class DvrInputActivity extends Activity implements View.OnClickListener {
	EditText m_txtName;
	EditText m_txtId;
	EditText m_txtPasswd;
	EditText m_txtAddr;
	EditText m_txtPort;
	EditText m_txtPortHtml;
	EditText m_txtAddrMac;
	
	ImageButton m_dvrinput_IpAddrEdtQR;
	
	Spinner m_SpnDvrType;
	
	private IntentIntegrator m_qrScan;
	
	/**
	 * Value of the "part" extra; only "edit" selects edit mode and anything else means add.
	 * onCreate calls equals on it, so the caller has to supply it.
	 */
	String m_strPart;
	/**
	 * Series code of the device type, not a spinner position. It defaults to 8 when the extra is
	 * absent or 0, and edit mode overwrites it from the stored row.
	 */
	int m_iLastModelIdx;
	/**
	 * Position of a group in group_db read order. It preselects the group spinner and, in edit
	 * mode, names the group the device is removed from when the user picks another.
	 */
	int m_iIdxGroup;
	/**
	 * idx of the row being edited. After a successful add it is replaced by the new or reused
	 * row's idx, so the Done result can report it as "deviceid".
	 */
	int m_iIdxDevice;
	
	Spinner m_SpnGroup;
	/**
	 * m_ListGroup and m_ListGroupDevices are parallel lists: entry i of each comes from the same
	 * group_db row, so one spinner position indexes both. They must be changed together.
	 */
	ArrayList<String> m_ListGroup;
	ArrayList<String> m_ListGroupDevices;
	/**
	 * Holds one entry per idx from 0 up to the largest one read, with blank placeholders filling
	 * gaps, so a list position equals an idx.
	 */
	ArrayList<InfoDvr> m_ListDevice;
	ArrayList<String> m_ListDvrType;
	/**
	 * Stays false until the type spinner's first selection callback finishes. That first callback
	 * comes from the initial setSelection, so the stream type loaded from the row survives instead
	 * of being reset to the series default.
	 */
	boolean m_bInitControl;
	int m_mode;
	/**
	 * Each database helper and handle is opened and closed around a single use rather than kept
	 * open across methods.
	 */
	ManagerDataBase m_dbMng;
	SQLiteDatabase m_db;
	ManagerDataBaseGroup m_dbMngGroup;
	SQLiteDatabase m_dbGroup;
	RadioGroup m_rdoGrpStrmType;
	RadioGroup m_rdoGrpDint;
	CheckBox m_checkBoxPush;
	CheckBox m_checkBoxMotion;
	CheckBox m_checkBoxSensor;
	CheckBox m_checkBoxNosig;
	
	final String TAG = "DvrInputActivity";
	private final int INPUTMODE_ADD = 0x0;
	private final int INPUTMODE_EDIT = 0x1;
	
	/**
	 * Scan results are kept in fields, not locals, because the mismatch dialogs' OK handlers run
	 * later and copy them into the form. onActivityResult resets them to these defaults before
	 * parsing each scan.
	 */
	int m_iScanDvrSeries = 0;
	int m_iScanDvrPort1 = 5554;
	int m_iScanDvrPort2 = 8080;
	int m_iScanNumberIP = 0;
	String m_strScanAddress = "";
	String m_strScanMacAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Removing the title bar has to be requested before setContentView, which the framework
		// enforces.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_dvr_input);
	    
	    // API 30 and later hide the status bar through the insets controller; older versions fall
	    // back to the full-screen window flag.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {	    	
	    	getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
	    }
	    else
	    	getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN
	        );  
	    
	    Intent intent = getIntent();
		m_strPart = intent.getStringExtra("part");
		m_iLastModelIdx = intent.getIntExtra("model", 8);
		m_iIdxGroup = intent.getIntExtra("idxgroup", 0);
	    m_iIdxDevice = intent.getIntExtra("idx", 0);
	    String strAddrMac = intent.getStringExtra("macaddress");
	    String strAddress = intent.getStringExtra("address");
	    // A missing port extra becomes the string "0", which later means the port field is left
	    // empty.
	    String portHttp = Integer.toString(intent.getIntExtra("portHttp", 0));
	    String portStream = Integer.toString(intent.getIntExtra("portStream", 0));
	    // When a scan screen passed an address, the user picks between a host name and the raw
	    // address. The host name is the MAC extra with its colons removed plus a fixed suffix; for
	    // example "00:11:22:33:44:55" becomes "001122334455" with the suffix. The chosen item is
	    // written into the address field when clicked, which happens after onCreate has assigned
	    // m_txtAddr; OK only closes the dialog.
	    if(strAddress!=null && strAddress.length()>0) {
	    	m_strScanAddress = strAddrMac;
	    	m_strScanAddress = m_strScanAddress.replace(":", "");
	    	m_strScanAddress += ".ddns.example";
	    	final String[] items = {m_strScanAddress, strAddress};
			AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
			builder.setTitle(R.string.dvrinput_select_address);
			builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_txtAddr.setText(items[which]);
				}
			});
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {	
				}
			});
			builder.show();
	    }
	    
	    // A model of 0 is treated the same as a missing "model" extra.
	    if(m_iLastModelIdx == 0)
	    	m_iLastModelIdx = 8;
	    
		// Add is the default mode; only the exact value "edit" in the "part" extra switches to
		// edit.
		m_mode = INPUTMODE_ADD;
		if(m_strPart.equals("edit"))
			m_mode = INPUTMODE_EDIT;
		m_bInitControl = false;
		 
		TextView title = (TextView)findViewById(R.id.lblInputTitleType);
		String name = "";
		// In add mode the form starts from the passed address and empty credentials. Edit mode
		// replaces all of these with values from the stored row.
		String address = strAddress;
		String portNum = "";	// stream port number.
		String id = "";
		String passwd = "";	
		String strmType = "0";  // default : auto
		String deintl = "0";        // 0 : speed / 1 : quality		
		String model = "0";
		String ddnsType = "0";
		String postAlarm = "0";
		
		String idx = "";
		switch(m_mode)
		{
			case INPUTMODE_ADD:
				title.setText(R.string.dvrinput_title_dvradd);	
				model = Integer.toString(m_iLastModelIdx);
				break;
				
			case INPUTMODE_EDIT:
				// get setting values from DB
				m_dbMng = new ManagerDataBase(this);
				m_db =  m_dbMng.getWritableDatabase();
				// Columns are read by position, here and in the loop below: 0 idx, 1 name, 2
				// address, 3 stream port, 4 id, 5 password, 6 stream type, 7 deinterlace, 8
				// series, 9 ddns type, 10 camera flag, 11 HTTP port, 12 MAC, 13 push-alarm flags.
				// This matches the column list of the INSERT in saveDvrInfo.
				Cursor cursor = m_db.rawQuery("SELECT * FROM dvr_db where idx = " + Integer.toString(m_iIdxDevice), null);
				cursor.moveToFirst();
				idx = cursor.getString(0);
				name = cursor.getString(1);
				address = cursor.getString(2);
				portStream = cursor.getString(3);
				id = cursor.getString(4);
				passwd = cursor.getString(5);
				strmType = cursor.getString(6);
				deintl = cursor.getString(7);
				model = cursor.getString(8);
				ddnsType = cursor.getString(9);
				portHttp = cursor.getString(11);
				strAddrMac = cursor.getString(12);
				postAlarm = cursor.getString(13);
				// In edit mode the stored series takes priority over the "model" extra.
				m_iLastModelIdx = Integer.parseInt(model);
				cursor.close();
				m_db.close();
				m_dbMng.close();
				break;
		}
				
		Button btnBack = (Button)findViewById(R.id.btnInputBack);
		Button btnDone = (Button)findViewById(R.id.btnInputDone);
		btnBack.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		
		m_txtName = (EditText)findViewById(R.id.dvrinput_DvrNameEdt);
		m_txtAddr = (EditText)findViewById(R.id.dvrinput_IpAddrEdt);
		m_txtPort = (EditText)findViewById(R.id.dvrinput_DvrPortEdt);
		m_txtPortHtml = (EditText)findViewById(R.id.dvrinput_DvrPortEdtHtml);
		m_txtId = (EditText)findViewById(R.id.dvrinput_IdEdt);
		m_txtPasswd = (EditText)findViewById(R.id.dvrinput_PasswdEdt);
		m_SpnGroup = (Spinner)findViewById(R.id.dvrinput_groupSpn);
		m_SpnDvrType = (Spinner)findViewById(R.id.dvrinput_DvrTypeSpn);
		
		m_rdoGrpStrmType = (RadioGroup)findViewById(R.id.dvrinput_Option_StrmTypeRdoGrp);
		m_rdoGrpDint = (RadioGroup)findViewById(R.id.dvrinput_Option_DeintlRdoGrp);
		
		m_checkBoxPush = (CheckBox)findViewById(R.id.dvrinput_Check_PushAlarm_Use);
		m_checkBoxMotion = (CheckBox)findViewById(R.id.dvrinput_Check_PushAlarm_Motion);
		m_checkBoxSensor = (CheckBox)findViewById(R.id.dvrinput_Check_PushAlarm_Sensor);
		m_checkBoxNosig = (CheckBox)findViewById(R.id.dvrinput_Check_PushAlarm_NoSig);
		
		m_checkBoxPush.setOnClickListener(this);
		m_checkBoxMotion.setOnClickListener(this);
		m_checkBoxSensor.setOnClickListener(this);
		m_checkBoxNosig.setOnClickListener(this);

		m_txtAddrMac = (EditText)findViewById(R.id.dvrinput_IpAddrMacEdt);
		m_dvrinput_IpAddrEdtQR = (ImageButton)findViewById(R.id.dvrinput_IpAddrEdtQR);
		
		m_txtName.setText(name);
		m_txtAddr.setText(address);
		// A port of "0", whether from a missing extra or a stored zero, leaves its field empty.
		if(portStream.compareTo("0")!=0)
			m_txtPort.setText(portStream);
		if(portHttp.compareTo("0")!=0)
			m_txtPortHtml.setText(portHttp);
		
		m_txtId.setText(id);
		m_txtPasswd.setText(passwd);
		m_txtAddrMac.setText(strAddrMac);

		// Spinner positions 0 to 15 follow this order. GetListIDFromSeries and GetSeriesFromListID
		// translate between positions and series codes, so adding or reordering an entry means
		// updating both switches.
		m_ListDvrType = new ArrayList<String>();
		m_ListDvrType.add("UDR-NH17XXD/10XXD/15XXD/JE22XXD");
		m_ListDvrType.add("UDR-JA16XX/JA163X");
		m_ListDvrType.add("UNVR-J33XX~");
		m_ListDvrType.add("UNVR-J32XX/J5XXX");
		m_ListDvrType.add("UDR-JA10XX");
		m_ListDvrType.add("UDR-JE20XX");
		m_ListDvrType.add("UDR-J75/J76/J77/J78/J9XX");
		m_ListDvrType.add("UDR-J5XX/J7XX/J71XX");
		m_ListDvrType.add("UDR-NH17XX/NH18XX/JE27XX");
		m_ListDvrType.add("DDIP-221VD/231B");
		m_ListDvrType.add("UND-5XX/6XX");
		m_ListDvrType.add("UND-610/617AF/645AF/655AF/655AF8M");
		m_ListDvrType.add("DDIPD-XXX");
		m_ListDvrType.add("UND-590");
		m_ListDvrType.add("UND-600");
		m_ListDvrType.add("UND-3XX/UNT-3XX/UNF-3XX/UPT-3XX");

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, m_ListDvrType);
		m_SpnDvrType.setPrompt(getString(R.string.dvrinput_dvrinfo_type));
		m_SpnDvrType.setAdapter(adapter2);
		// The stored value is a series code, so it is mapped to a spinner position first; for
		// example, series 4 selects position 7.
		m_SpnDvrType.setSelection(GetListIDFromSeries(Integer.valueOf(model)));
		
		// init option - stream type
		final RadioButton rdoBtnMain = (RadioButton)findViewById(R.id.dvrinput_Option_StreamMain);
		final RadioButton rdoBtnNetwork = (RadioButton)findViewById(R.id.dvrinput_Option_StreamNetwork);
		final RadioButton rdoBtnAuto = (RadioButton)findViewById(R.id.dvrinput_Option_StreamAuto);

		// init option - port
		TextView portName = (TextView)findViewById(R.id.dvrinput_DvrPortLbl);
		portName.setText(ManagerNetwork.GetPortName1(Integer.valueOf(model)));
		LinearLayout layout_htmlinput = (LinearLayout)findViewById(R.id.layout_DvrPortHtmlLbl);
		// The second port row is shown only for series that ManagerNetwork reports as needing a
		// second port.
		if(true== ManagerNetwork.IsNeedPort2(Integer.valueOf(model))) {
			layout_htmlinput.setVisibility(View.VISIBLE);
		} else {
			layout_htmlinput.setVisibility(View.GONE);
		}

		// init set stream type (0 : auto / 1 : network / 2 : main)
		rdoBtnAuto.setVisibility(View.VISIBLE);
		// Series 4 hides the Auto option and forces Main when the stored type is Auto or when
		// adding. IP-camera series default to Network only when adding, so an edited camera keeps
		// its stored choice.
		if(4==Integer.valueOf(model)) {
			rdoBtnAuto.setVisibility(View.GONE);			
			if(Integer.parseInt(strmType)==0 || m_mode==INPUTMODE_ADD)
				strmType = Integer.toString(2);
		} else if(true== ManagerNetwork.IsIPCamera(Integer.valueOf(model))) {
			if(m_mode==INPUTMODE_ADD)
				strmType = Integer.toString(1);
		}

		// A value other than 0, 1 or 2 leaves no button checked; saveDvrInfo then stores the main
		// type, because that is its fallback.
		switch(Integer.parseInt(strmType))
		{
			case 2:
				rdoBtnMain.setChecked(true);
				break;
			case 1:
				rdoBtnNetwork.setChecked(true);
				break;
			case 0:
				rdoBtnAuto.setChecked(true);
				break;
			default:
				break;
		}

		// add listener for dvr type changed
		m_SpnDvrType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Runs for the initial selection as well as for user changes. It converts the position
			// back to a series, then updates the port label, the second-port row, the stream
			// options and the push-alarm checkboxes for that series.
			public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
				RadioButton rdoBtnMain = (RadioButton)findViewById(R.id.dvrinput_Option_StreamMain);
				RadioButton rdoBtnNetwork = (RadioButton)findViewById(R.id.dvrinput_Option_StreamNetwork);
				RadioButton rdoBtnAuto = (RadioButton)findViewById(R.id.dvrinput_Option_StreamAuto);
				int index = GetSeriesFromListID(arg2);
				TextView portName = (TextView)findViewById(R.id.dvrinput_DvrPortLbl);
				portName.setText(ManagerNetwork.GetPortName1(index));
				LinearLayout layout_htmlinput = (LinearLayout)findViewById(R.id.layout_DvrPortHtmlLbl);
				if(true== ManagerNetwork.IsNeedPort2(index)) {
					layout_htmlinput.setVisibility(View.VISIBLE);
				} else {
					layout_htmlinput.setVisibility(View.GONE);
				}

				// Skipped on the first callback so the stream type chosen in onCreate survives.
				// Later type changes reset it to the series default: Main for series 4, Network
				// for IP cameras, Auto otherwise.
				if(true == m_bInitControl) {
					rdoBtnAuto.setVisibility(View.VISIBLE);
					if(4==index) {
						rdoBtnAuto.setVisibility(View.GONE);
						rdoBtnMain.setChecked(true);
					} else if(true== ManagerNetwork.IsIPCamera(index)) {
						rdoBtnNetwork.setChecked(true);
					} else {
						rdoBtnAuto.setChecked(true);
					}
				}

				// push alarm bits : 2 motion / 4 sensor / 8 no signal
				LinearLayout layout_pushalarm = (LinearLayout)findViewById(R.id.layout_Option_PushAlarmLbl);
				// A zero mask hides the whole push-alarm row. Otherwise each option the series
				// lacks is made INVISIBLE, which keeps its space, rather than GONE. Only
				// visibility changes here; checked states are left as they are.
				int pushalarm = ManagerNetwork.GetPassiblePushAlarm(index);
				if(pushalarm>0) {
					layout_pushalarm.setVisibility(View.VISIBLE);
					if((pushalarm&InfoDvr.PUSH_MOTION)>0)
						m_checkBoxMotion.setVisibility(View.VISIBLE);
					else
						m_checkBoxMotion.setVisibility(View.INVISIBLE);
					if((pushalarm&InfoDvr.PUSH_SENSOR)>0)
						m_checkBoxSensor.setVisibility(View.VISIBLE);
					else
						m_checkBoxSensor.setVisibility(View.INVISIBLE);
					if((pushalarm&InfoDvr.PUSH_NOSIG)>0)
						m_checkBoxNosig.setVisibility(View.VISIBLE);
					else
						m_checkBoxNosig.setVisibility(View.INVISIBLE);
				}
				else {
					layout_pushalarm.setVisibility(View.GONE);
				}
				m_bInitControl = true;
				Log.d(TAG, "spinner index = "+arg2);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});	
		
		// init set deintelace
		RadioButton rdoBtnQuality = (RadioButton)findViewById(R.id.dvrinput_Option_Quality);
		RadioButton rdoBtnSpeed = (RadioButton)findViewById(R.id.dvrinput_Option_Speed);
		
		// Only the DEINTERLACE_USE value checks Quality; every other stored value checks Speed.
		if(InfoDvr.DEINTERLACE_USE==Integer.parseInt(deintl)) {
			rdoBtnQuality.setChecked(true);
		} else {
			rdoBtnSpeed.setChecked(true);
		}
		
		// init push alarm (1 : use / 2 : motion / 4 : sensor / 8 : no signal)
		int flagPushAlarm = Integer.parseInt(postAlarm);
		// The PUSH_USED bit gates the rest: when it is clear, all four boxes are unchecked
		// whatever the other bits hold. For example, flags 11 (1 + 2 + 8) check the master, motion
		// and no-signal boxes and leave sensor unchecked.
		if((flagPushAlarm&InfoDvr.PUSH_USED)==0) {
			m_checkBoxPush.setChecked(false);
			m_checkBoxMotion.setChecked(false);
			m_checkBoxSensor.setChecked(false);
			m_checkBoxNosig.setChecked(false);
		} else {
			m_checkBoxPush.setChecked(true);
			if((flagPushAlarm&InfoDvr.PUSH_MOTION)>0)
				m_checkBoxMotion.setChecked(true);
			else
				m_checkBoxMotion.setChecked(false);
			if((flagPushAlarm&InfoDvr.PUSH_SENSOR)>0)
				m_checkBoxSensor.setChecked(true);
			else
				m_checkBoxSensor.setChecked(false);
			if((flagPushAlarm&InfoDvr.PUSH_NOSIG)>0)
				m_checkBoxNosig.setChecked(true);
			else
				m_checkBoxNosig.setChecked(false);
		}

		m_ListGroup = new ArrayList<String>();
		m_ListGroupDevices = new ArrayList<String>();
		m_ListDevice = new ArrayList<InfoDvr>();
		
		// get device info from DB
		m_dbMng = new ManagerDataBase(this);
		// Reads every device row into m_ListDevice, reusing the local variables that edit mode
		// filled earlier.
		m_db =  m_dbMng.getWritableDatabase();
		Cursor cursor = m_db.rawQuery("SELECT * FROM dvr_db ", null);
		int prevIdx = -1;
		while(cursor.moveToNext())
		{
			idx = cursor.getString(0);
			name = cursor.getString(1);
			address = cursor.getString(2);
			portNum = cursor.getString(3);
			id = cursor.getString(4);
			passwd = cursor.getString(5);
			strmType = cursor.getString(6);
			deintl = cursor.getString(7);
			model = cursor.getString(8);
			ddnsType = cursor.getString(9);
			String strIsCamera = cursor.getString(10);
			portHttp = cursor.getString(11);
			strAddrMac = cursor.getString(12);
			postAlarm = cursor.getString(13);
			// fill gaps in idx with empty entries
			if (prevIdx + 1 < Integer.parseInt(idx)) {
				// Placeholders get an empty name and the missing idx, so entry n is the device
				// with idx n. For example, rows with idx 0 and 3 produce entries 0, 1 (blank), 2
				// (blank) and 3. This holds only while rows arrive in ascending idx order.
				while (prevIdx + 1 < Integer.parseInt(idx)) {
					prevIdx++;
					InfoDvr dvr = new InfoDvr("0", Integer.toString(prevIdx), "", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", 0);
					m_ListDevice.add(dvr);
				}
			}
			InfoDvr dvr = new InfoDvr("0", idx, name, address, portNum, portHttp, "0", "0", id, passwd, strmType, deintl, model, ddnsType, strIsCamera, strAddrMac, postAlarm, 0);
			m_ListDevice.add(dvr);
			prevIdx = Integer.parseInt(idx);
		}
		cursor.close();
		m_db.close();
		m_dbMng.close();
		
		// get group info from DB
		m_dbMngGroup = new ManagerDataBaseGroup(this);
		// Only the group name and its device id list are kept. Their positions become spinner
		// positions, which is what m_iIdxGroup and nSelGroup refer to.
		m_dbGroup =  m_dbMngGroup.getWritableDatabase();
		Cursor cursorGroup = m_dbGroup.rawQuery("SELECT * FROM group_db", null);
		while(cursorGroup.moveToNext())
		{
			String groupIdx = cursorGroup.getString(0);
			String groupName = cursorGroup.getString(1);
			String groupDevices = cursorGroup.getString(2);
			m_ListGroup.add(groupName);
			m_ListGroupDevices.add(groupDevices);
		}
		cursorGroup.close();
		m_dbGroup.close();
		m_dbMngGroup.close();
		
		// set Group to Spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, m_ListGroup);
		// The group spinner preselects position m_iIdxGroup, counted in the same read order of
		// group_db.
		m_SpnGroup.setPrompt(getString(R.string.dvrinput_dvrinfo_type));
		m_SpnGroup.setAdapter(adapter);
		m_SpnGroup.setSelection(m_iIdxGroup);
	}
	
	/**
	 * Maps a series code to its position in m_ListDvrType. Series 8 and any code not listed fall
	 * to position 0, the first entry; for example, 17 gives 8 and 8 gives 0.
	 */
	public int GetListIDFromSeries (int series) {
		int ret = 0;
		
		switch(series) {
		case 2: ret = 6; break;
		case 4: ret = 7; break;
		case 5: ret = 4; break;
		case 6: ret = 3; break;
		case 7: ret = 5; break;
		case 9: ret = 15; break;
		case 11: ret = 1; break;
		case 12: ret = 2; break;
		case 13: ret = 10; break;
		case 15: ret = 13; break;
		case 16: ret = 14; break;
		case 17: ret = 8; break;
		case 18: ret = 12; break;
		case 19: ret = 11; break;
		case 20: ret = 9; break;
		default: break;
		}
		return ret;
	}
	
	/**
	 * Inverse of GetListIDFromSeries for positions 0 to 15. Any other position, including -1 for
	 * an empty selection, returns 0, a code no listed position maps to; for example, position 8
	 * gives 17.
	 */
	public int GetSeriesFromListID (int idx) {
		int ret;
		
		switch(idx) {
		case 0: ret = 8; break;
		case 1: ret = 11; break;
		case 2: ret = 12; break;
		case 3: ret = 6; break;
		case 4: ret = 5; break;
		case 5: ret = 7; break;
		case 6: ret = 2; break;
		case 7: ret = 4; break;
		case 8: ret = 17; break;
		case 9: ret = 20; break;
		case 10: ret = 13; break;
		case 11: ret = 19; break;
		case 12: ret = 18; break;
		case 13: ret = 15; break;
		case 14: ret = 16; break;
		case 15: ret = 9; break;
		default: ret = 0; break;
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dvr_input, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId())
		{
		// Starts a ZXing scan. Its result comes back through onActivityResult, where
		// IntentIntegrator.parseActivityResult recognises it by request code.
		case R.id.dvrinput_IpAddrEdtQR:
			m_qrScan = new IntentIntegrator(this);
			m_qrScan.setPrompt("Scanning...");
			m_qrScan.setOrientationLocked(false);
			m_qrScan.initiateScan();
			break;
		
		// The master box drives the three option boxes: checking it turns them all on and clearing
		// it turns them all off.
		case R.id.dvrinput_Check_PushAlarm_Use:
			m_checkBoxMotion.setChecked(m_checkBoxPush.isChecked());
			m_checkBoxSensor.setChecked(m_checkBoxPush.isChecked());
			m_checkBoxNosig.setChecked(m_checkBoxPush.isChecked());
			break;
			
		// After any option is toggled, the master box is rechecked from the options: it stays
		// checked while at least one is checked, and clearing the last one clears it.
		case R.id.dvrinput_Check_PushAlarm_Motion:
		case R.id.dvrinput_Check_PushAlarm_Sensor:
		case R.id.dvrinput_Check_PushAlarm_NoSig:
			boolean bPushAlarm = false;
			if(m_checkBoxMotion.isChecked())
				bPushAlarm = true;
			if(m_checkBoxSensor.isChecked())
				bPushAlarm = true;
			if(m_checkBoxNosig.isChecked())
				bPushAlarm = true;
			if(bPushAlarm==true)
				m_checkBoxPush.setChecked(true);
			else
				m_checkBoxPush.setChecked(false);
			break;
		
		case R.id.btnInputBack:
			// go back
			intent = new Intent();
			// Back still reports the currently selected series, so the caller gets the type even
			// on cancel.
			Bundle bundle = new Bundle();
			bundle.putInt("model", GetSeriesFromListID(m_SpnDvrType.getSelectedItemPosition()));
			intent.putExtras(bundle);					
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
			
		// saveDvrInfo has already set a result. This replaces it with one that also carries the
		// device idx, which after an add is the new or reused row's idx.
		case R.id.btnInputDone:
			if(true == saveDvrInfo()) {
				intent = new Intent();
				bundle = new Bundle();
				bundle.putInt("model", GetSeriesFromListID(m_SpnDvrType.getSelectedItemPosition()));
				bundle.putInt("deviceid", m_iIdxDevice);
				intent.putExtras(bundle);					
				setResult(1, intent);
				finish();
			}
			break;
		}
	}

	/**
	 * Validates the form, writes the device row and updates group membership. It returns true only
	 * when a row was written; on false it shows a dialog and the activity stays open. Address,
	 * stream port and id are required, and a blank HTTP port is stored as "80".
	 */
	protected boolean saveDvrInfo() {
		boolean bOk = false;
		boolean bOverlap = false;
		
		String address = m_txtAddr.getText().toString().trim();
		String portNum = m_txtPort.getText().toString().trim();
		String id = m_txtId.getText().toString().trim();
		String passwd = m_txtPasswd.getText().toString().trim();
		String postAlarm = "0";
		String portHttp = m_txtPortHtml.getText().toString().trim();
		String macAddr = m_txtAddrMac.getText().toString().trim();
		Cursor cursor = null;
		if(portHttp.length()==0)
			portHttp = "80";
		if(address.length()>0 && portNum.length()>0 && id.length()>0)
		{
			m_dbMng = new ManagerDataBase(this);
			m_db =  m_dbMng.getWritableDatabase();
			m_dbMngGroup = new ManagerDataBaseGroup(this);
			m_dbGroup = m_dbMngGroup.getWritableDatabase();
			// stream type : 0 auto / 1 network / 2 main
			int strmType = InfoDvr.STRMTYPE_MAIN;
			// Main is the fallback when neither Network nor Auto is checked.
			if(R.id.dvrinput_Option_StreamNetwork==m_rdoGrpStrmType.getCheckedRadioButtonId())
				strmType = InfoDvr.STRMTYPE_NETWORK;
			if(R.id.dvrinput_Option_StreamAuto==m_rdoGrpStrmType.getCheckedRadioButtonId())
				strmType = InfoDvr.STRMTYPE_AUTO;
			int deintl = InfoDvr.DEINTERLACE_NOTUSE;
			if(R.id.dvrinput_Option_Quality==m_rdoGrpDint.getCheckedRadioButtonId())
				deintl = InfoDvr.DEINTERLACE_USE;
			
			// Flags are ORed from the four boxes, so master plus motion and sensor gives PUSH_USED
			// | PUSH_MOTION | PUSH_SENSOR, stored as its decimal string.
			int flagPushAlarm = 0;
			if(m_checkBoxPush.isChecked())
				flagPushAlarm |= InfoDvr.PUSH_USED;
			if(m_checkBoxMotion.isChecked())
				flagPushAlarm |= InfoDvr.PUSH_MOTION;
			if(m_checkBoxSensor.isChecked())
				flagPushAlarm |= InfoDvr.PUSH_SENSOR;
			if(m_checkBoxNosig.isChecked())
				flagPushAlarm |= InfoDvr.PUSH_NOSIG;
			postAlarm = Integer.toString(flagPushAlarm);			
			
			bOk = true;			
			// nSelGroup indexes both parallel group lists, and the series is derived from the
			// spinner position, not from the list text.
			int nSelSeries = GetSeriesFromListID(m_SpnDvrType.getSelectedItemPosition());
			int nSelGroup = m_SpnGroup.getSelectedItemPosition();
			switch(m_mode)
			{
				case INPUTMODE_ADD:
					String values;
					Object[] args;
					// check push alarm count limit
					cursor = m_db.rawQuery("SELECT * FROM dvr_db where dvr_enablePushAlarm = '1';", null);
					// Counts rows whose stored flags string is exactly "1". The entry being saved
					// adds one only when its own flags are exactly "1": flags "1" count, flags "3"
					// do not. If the total exceeds COUNT_MAX_PUSH_ALARM, all push boxes are
					// cleared and nothing is written.
					int cntPostAlarm = cursor.getCount();						
					if( ManagerNetwork.COUNT_MAX_PUSH_ALARM < ((postAlarm.compareTo("1")==0)?cntPostAlarm+1:cntPostAlarm)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setMessage(R.string.maxcountover_pushalarm_set);
						builder.show();
						m_checkBoxPush.setChecked(false);
						m_checkBoxMotion.setChecked(false);
						m_checkBoxSensor.setChecked(false);
						m_checkBoxNosig.setChecked(false);
						postAlarm = "0";
						bOk = false;
					}
					cursor.close();
					
					if(bOk==true) {
						// check if overlap name exists
						cursor = m_db.rawQuery("SELECT * FROM dvr_db where dvr_name = ?;", new String[] { m_txtName.getText().toString() });						
						// Names must be unique in dvr_db. A match sets bOverlap and skips every
						// write, including the group update.
						if(cursor.getCount()==0)
						{
							cursor.close();
							
							// A row with an empty name is reused before a new one is inserted, and
							// the first such row returned supplies the idx.
							int idxUsed = -1;
							Cursor cursorFree = m_db.rawQuery("SELECT idx FROM dvr_db where dvr_name = '';", null);
							if(cursorFree.getCount()>0)
							{
								if(cursorFree.moveToFirst())
									idxUsed = Integer.parseInt(cursorFree.getString(0));
							}
							cursorFree.close();
							
							// The argument order matches both the INSERT column list after idx and
							// the UPDATE SET list. The ddns type and camera flag are always
							// written as the fixed values 0 and 65535.
							args = new Object[] { m_txtName.getText().toString(), address, portNum, id, passwd, Integer.toString(strmType), Integer.toString(deintl), Integer.toString(nSelSeries), Integer.toString(0), Integer.toString(65535), portHttp, macAddr, postAlarm };
							// The insert passes null for idx, and the resulting idx is found
							// afterwards by looking up the name.
							if(-1==idxUsed) {
								values = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
								m_db.execSQL("INSERT INTO dvr_db (idx, dvr_name, dvr_addr, dvr_port, dvr_id, dvr_passwd, dvr_strmtype, dvr_deintelace, dvr_type, dvr_ddnsType, dvr_enableCamera, dvr_portHttp, dvr_addrMac, dvr_enablePushAlarm) VALUES (null, " + values + ");", args);
							}else {
								values = "dvr_name = ?, dvr_addr = ?, dvr_port = ?, dvr_id = ?, dvr_passwd = ?, dvr_strmtype = ?, dvr_deintelace = ?, dvr_type = ?, dvr_ddnsType = ?, dvr_enableCamera = ?, dvr_portHttp = ?, dvr_addrMac = ?, dvr_enablePushAlarm = ?";
								m_db.execSQL("UPDATE dvr_db SET " + values + " WHERE idx=" +  Integer.toString(idxUsed)  + ";", args);							
							}
							
			            	String values2;
			            	String deviceid_all = m_ListGroupDevices.get(nSelGroup);
			            	
			            	// The new or reused idx is read back by name, which the uniqueness
			            	// check makes unambiguous, and appended to the selected group's
			            	// comma-separated list. For example, "3,7" plus 9 becomes "3,7,9", and
			            	// an empty list becomes "9".
			            	int deviceid_added = -1;
			            	cursor = m_db.rawQuery("SELECT idx FROM dvr_db where dvr_name = ?;", new String[] { m_txtName.getText().toString() });
			            	if(cursor.moveToFirst()) {
			            		deviceid_added = Integer.parseInt(cursor.getString(0));
			            	}
							cursor.close();
							if(-1!=deviceid_added){
			            		if(deviceid_all.length()==0)
			            			deviceid_all = Integer.toString(deviceid_added);
			            		else
			            			deviceid_all += "," + Integer.toString(deviceid_added);
				            	m_ListGroupDevices.set(nSelGroup, deviceid_all);
				            	
				            	// The group row is matched by its name, and that name is written
				            	// back unchanged, so only deviceids actually changes.
				            	values2 = "group_name = ?, deviceids = ?"; 
				        		m_dbGroup.execSQL("UPDATE group_db SET " + values2 + " WHERE group_name=?;", new Object[] { m_ListGroup.get(nSelGroup), m_ListGroupDevices.get(nSelGroup), m_ListGroup.get(nSelGroup) });
				        		m_iIdxDevice = deviceid_added;
							}
						}
						else
						{
							bOverlap = true;
						}
					}
					break;
				case INPUTMODE_EDIT:
					// check if overlap of pushalarm count
					cursor = m_db.rawQuery("SELECT * FROM dvr_db where dvr_enablePushAlarm = '1' and idx <> \"" + Integer.toString(m_iIdxDevice) + "\";", null);
					// In edit mode the device's own row is excluded from the count, so keeping an
					// already-enabled alarm does not count twice.
					cntPostAlarm = cursor.getCount();						
					if( ManagerNetwork.COUNT_MAX_PUSH_ALARM < ((postAlarm.compareTo("1")==0)?cntPostAlarm+1:cntPostAlarm)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setMessage(R.string.maxcountover_pushalarm_set);
						builder.show();
						m_checkBoxPush.setChecked(false);
						m_checkBoxMotion.setChecked(false);
						m_checkBoxSensor.setChecked(false);
						m_checkBoxNosig.setChecked(false);
						postAlarm = "0";
						bOk = false;
					}
					cursor.close();
					cursor = null;
					if(bOk) {
						values = "dvr_name = ?, dvr_addr = ?, dvr_port = ?, dvr_id = ?, dvr_passwd = ?, dvr_strmtype = ?, dvr_deintelace = ?, dvr_type = ?, dvr_ddnsType = ?, dvr_enableCamera = ?, dvr_portHttp = ?, dvr_addrMac = ?, dvr_enablePushAlarm = ?";
						args = new Object[] { m_txtName.getText().toString(), address, portNum, id, passwd, Integer.toString(strmType), Integer.toString(deintl), Integer.toString(nSelSeries), Integer.toString(0), Integer.toString(65535), portHttp, macAddr, postAlarm };
						m_db.execSQL("UPDATE dvr_db SET " + values + " WHERE idx=" +  Integer.toString(m_iIdxDevice)  + ";", args);						

						// group_db is touched only when the group changes. The idx is removed from
						// the old group's list and appended to the new one, both in memory and in
						// the table; for example, moving 7 out of "3,7,9" leaves "3,9".
						if(m_iIdxGroup!=nSelGroup) {
			            	String strNewList = new String();
			            	
			            	// get current group list
			            	String strDeviceids_org = m_ListGroupDevices.get(m_iIdxGroup);
			            	// The tokenizer is created with default whitespace delimiters, but
			            	// each nextToken(",") call switches it to commas for that and later
			            	// calls, so ids are split on commas.
			            	StringTokenizer st = new StringTokenizer(strDeviceids_org);
			            	
			            	while(st.hasMoreTokens()) {
			            		int deviceid = Integer.parseInt(st.nextToken(","));
			            		if(deviceid!=m_iIdxDevice) {
			            			if(strNewList.length()==0)
			            				strNewList = Integer.toString(deviceid);
			            			else
			            				strNewList += "," + Integer.toString(deviceid);
			            		}
			            	}		            	
			            	
			            	// remove device from group at the array
			            	m_ListGroupDevices.set(m_iIdxGroup, strNewList);
			            	
			            	// write new list to the DB
			            	String values2 = "group_name = ?, deviceids = ?"; 
			        		m_dbGroup.execSQL("UPDATE group_db SET " + values2 + " WHERE group_name=?;", new Object[] { m_ListGroup.get(m_iIdxGroup), m_ListGroupDevices.get(m_iIdxGroup), m_ListGroup.get(m_iIdxGroup) });

			        		strDeviceids_org = m_ListGroupDevices.get(nSelGroup);
			        		if(strDeviceids_org.length()==0)
			        			strDeviceids_org = Integer.toString(m_iIdxDevice);
			        		else
			        			strDeviceids_org += "," + Integer.toString(m_iIdxDevice);
			        		m_ListGroupDevices.set(nSelGroup, strDeviceids_org);
			        		m_dbGroup.execSQL("UPDATE group_db SET " + values2 + " WHERE group_name=?;", new Object[] { m_ListGroup.get(nSelGroup), m_ListGroupDevices.get(nSelGroup), m_ListGroup.get(nSelGroup) });
						}
					}
					break;
				default:
					bOk = false;
					break;
			}
			// All four handles are closed on every path through the switch, including when the
			// push-alarm check failed.
			m_db.close();
			m_dbMng.close();
			m_dbGroup.close();
			m_dbMngGroup.close();
			// bOverlap can only be set in add mode, after bOk was already true, so it is checked
			// inside this branch.
			if(bOk==true) {
				// for add mode, check if overlap exist
				if(true==bOverlap) {
					AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setMessage(R.string.duplicated_name);
					builder.show();
					cursor.close();
					bOk = false;
				} else {
					// Sets a result carrying only the series; onClick replaces it with one that
					// also holds the device idx.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("model", nSelSeries);
					intent.putExtras(bundle);					
					setResult(1, intent);
					bOk = true;
				}
			}
		} else {
			// Reached when address, stream port or id is empty after trimming; nothing is opened
			// or written.
			AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setMessage(R.string.enter_information);
			builder.show();
			bOk = false;
		}
				
		return bOk;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for results not produced by a ZXing scan, and those go
		// to the superclass at the end.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if(scanResult != null) {
			if(scanResult.getContents() == null) {
				Toast toast = Toast.makeText(this, "Cancel!", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				String strAux = scanResult.getContents();
				Toast toast = Toast.makeText(this, "Complete!", Toast.LENGTH_SHORT);
				toast.show();
				
				// The comparison uses the series selected at scan time. Every scan field is reset
				// so values from an earlier scan cannot leak into this one.
				int nSelSeries = GetSeriesFromListID(m_SpnDvrType.getSelectedItemPosition());
				m_iScanDvrSeries = 0;
				m_iScanDvrPort1 = 5554;
				m_iScanDvrPort2 = 8080;
				m_iScanNumberIP = 0;
				String strScanIP = "";
				m_strScanAddress = "";
				m_strScanMacAddress = "";
				// The first matching substring decides the format, and the four checks are tried
				// in this order. In this format, the text after the first 8 characters is split on
				// colons into the MAC, then the web port (which goes to the second port field),
				// then the stream port.
				if(-1!=strAux.indexOf("pritefen")) {
					m_iScanDvrSeries = 8;
					StringTokenizer st = new StringTokenizer(strAux.substring(8));
					if(st.hasMoreTokens()) {
						String address = st.nextToken(":");
						if(12==address.length()) {
							int i;
							
							// A 12-character MAC is shown as six colon-separated pairs and also
							// becomes the host name with a fixed suffix; for example,
							// "001122334455" gives "00:11:22:33:44:55". MACs of any other length
							// leave both fields empty.
							m_strScanMacAddress = address.substring(0, 2);
							for(i=1;i<6;i++) {
								m_strScanMacAddress += ":";
								m_strScanMacAddress += address.substring(i*2, 2+i*2);
							}
							m_strScanAddress = address +".ddns.example";
						}
					}
					if(st.hasMoreTokens()) {
						String portNum = st.nextToken(":");
						m_iScanDvrPort2 = Integer.parseInt(portNum);
					}
					if(st.hasMoreTokens()) {
						String portNum = st.nextToken(":");
						m_iScanDvrPort1 = Integer.parseInt(portNum);
					}
					// If the scan's series matches the selected type, the fields are filled at
					// once. Otherwise the user confirms first, and OK switches the spinner to the
					// scan's series before filling them.
					if(nSelSeries==m_iScanDvrSeries) {
						m_txtAddrMac.setText(m_strScanMacAddress);
						m_txtAddr.setText(m_strScanAddress);
						m_txtPort.setText(Integer.toString(m_iScanDvrPort1));
						m_txtPortHtml.setText(Integer.toString(m_iScanDvrPort2));
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Changing the selection fires the type listener, which resets the
								// port label, the second-port row, the push options and, after the
								// first callback, the stream type.
								m_SpnDvrType.setSelection(GetListIDFromSeries(8));
								m_txtAddrMac.setText(m_strScanMacAddress);
								m_txtAddr.setText(m_strScanAddress);
								m_txtPort.setText(Integer.toString(m_iScanDvrPort1));
								m_txtPortHtml.setText(Integer.toString(m_iScanDvrPort2));
								dialog.dismiss();
							}
						});
						builder.setMessage(R.string.missmatch_series);
						builder.show();
					}
				} else if(-1!=strAux.indexOf("rams")) {
					m_iScanDvrSeries = 8;
					// After the first 7 characters, the part before the first '?' must equal
					// "actd". The rest is a list of '&'-separated key=value pairs, where m is the
					// MAC, i the IP, sp the stream port and wp the web port.
					StringTokenizer st = new StringTokenizer(strAux.substring(7));
					if(st.hasMoreTokens()) {
						if(st.nextToken("?").compareTo("actd")==0) {
							int i;
							final String strAddr = st.nextToken("?");
							st = new StringTokenizer(strAddr);
							while(st.hasMoreTokens()) {
								StringTokenizer st2 = new StringTokenizer(st.nextToken("&"));
								while(st2.hasMoreTokens()) {
									String cmd = st2.nextToken("=");
									String val = st2.nextToken("=");
									if(cmd.compareTo("m")==0) {
										m_strScanMacAddress = val.substring(0, 2);
										for(i=1;i<6;i++) {
											m_strScanMacAddress += ":";
											m_strScanMacAddress += val.substring(i*2, 2+i*2);
										}
										m_strScanAddress = val +".ddns.example";
									} else if(cmd.compareTo("i")==0) {
										// hex encoded IP address, last byte first
										String strIP = "";
										for(i=3;i>=0;i--) {
											m_iScanNumberIP = Integer.parseInt(val.substring(i*2, 2+i*2), 16);
											strIP += String.valueOf(m_iScanNumberIP);
											if(0==i)
												break;
											strIP += ".";
										}
										strScanIP += strIP;
									} else if(cmd.compareTo("sp")==0) {
										// Ports in this format are hexadecimal; for example,
										// "15B2" is 5554.
										m_iScanDvrPort1 = Integer.parseInt(val, 16);
									} else if(cmd.compareTo("wp")==0) {
										m_iScanDvrPort2 = Integer.parseInt(val, 16);
									}
								}
							}
							// With an IP present, the user chooses between the host name and the
							// IP. The choice is applied only on click, after the series check
							// below has already written the host name, so the choice replaces it.
							if (strScanIP.length() > 0) {
								final String[] items = {m_strScanAddress, strScanIP};
								AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
								builder.setTitle(R.string.dvrinput_select_address);
								builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										m_txtAddr.setText(items[which]);
									}
								});
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {}
								});
								builder.show();
							} else
								m_txtAddr.setText(m_strScanAddress);
						}
					}
					if(nSelSeries==m_iScanDvrSeries) {
						m_txtAddrMac.setText(m_strScanMacAddress);
						m_txtAddr.setText(m_strScanAddress);
						m_txtPort.setText(Integer.toString(m_iScanDvrPort1));
						m_txtPortHtml.setText(Integer.toString(m_iScanDvrPort2));
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								m_SpnDvrType.setSelection(GetListIDFromSeries(8));
								m_txtAddrMac.setText(m_strScanMacAddress);
								m_txtAddr.setText(m_strScanAddress);
								m_txtPort.setText(Integer.toString(m_iScanDvrPort1));
								m_txtPortHtml.setText(Integer.toString(m_iScanDvrPort2));
								dialog.dismiss();
							}
						});
						builder.setMessage(R.string.missmatch_series);
						builder.show();
					}
				} else if(-1!=strAux.indexOf("http://ipx.vendor.example/m/?")) {
					// After a 29-character prefix come '&'-separated key=value pairs. id gives the
					// MAC, with each pair after the first upper-cased; ddns gives the host name,
					// p1 the web port and p2 the stream port.
					StringTokenizer st = new StringTokenizer(strAux.substring(29));
					while(st.hasMoreTokens()) {
						StringTokenizer st2 = new StringTokenizer(st.nextToken("&"));
						while(st2.hasMoreTokens()) {
							String cmd = st2.nextToken("=");
							if(cmd.compareTo("id")==0) {
								String val = st2.nextToken("=");
								int i;
		
								m_strScanMacAddress = val.substring(0, 2);
								for(i=1;i<6;i++) {
									m_strScanMacAddress += ":";
									m_strScanMacAddress += val.substring(i*2, 2+i*2).toUpperCase();
								}
							} else if(cmd.compareTo("fwver")==0) {
								String val = st2.nextToken("=").substring(0,2);

								// The first two characters of fwver are parsed as a decimal number
								// and looked up in a fixed table. Any value not listed selects
								// series 11, and a non-numeric prefix throws
								// NumberFormatException.
								if(Integer.parseInt(val)==71) {
									m_iScanDvrSeries = 11;
								} else if(Integer.parseInt(val)==58) {
									m_iScanDvrSeries = 12;
								} else if(Integer.parseInt(val)==77) {
									m_iScanDvrSeries = 12;
								} else if(Integer.parseInt(val)==85) {
									m_iScanDvrSeries = 13;
								} else if(Integer.parseInt(val)==66) {
									m_iScanDvrSeries = 13;
								} else if(Integer.parseInt(val)==65) {
									m_iScanDvrSeries = 13;
								} else if(Integer.parseInt(val)==64) {
									m_iScanDvrSeries = 13;
								} else if(Integer.parseInt(val)==79) {
									m_iScanDvrSeries = 13;
								} else if(Integer.parseInt(val)==91) {
									m_iScanDvrSeries = 11;
								} else if(Integer.parseInt(val)==95) {
									m_iScanDvrSeries = 12;
								} else  {
									m_iScanDvrSeries = 11;
								}
							} else if(cmd.compareTo("ddns")==0) {
								m_strScanAddress = st2.nextToken("=");
							} else if(cmd.compareTo("p1")==0) {
								m_iScanDvrPort2 = Integer.parseInt(st2.nextToken("="));
							} else if(cmd.compareTo("p2")==0) {
								m_iScanDvrPort1 = Integer.parseInt(st2.nextToken("="));
							}
						}
					}
					
					if(nSelSeries==m_iScanDvrSeries) {
						m_txtAddrMac.setText(m_strScanMacAddress);
						m_txtAddr.setText(m_strScanAddress);
						m_txtPort.setText(Integer.toString(m_iScanDvrPort1));
						m_txtPortHtml.setText(Integer.toString(m_iScanDvrPort2));
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Here the spinner moves to whichever series fwver selected,
								// rather than to a fixed one.
								m_SpnDvrType.setSelection(GetListIDFromSeries(m_iScanDvrSeries));
								m_txtAddrMac.setText(m_strScanMacAddress);
								m_txtAddr.setText(m_strScanAddress);
								m_txtPort.setText(Integer.toString(m_iScanDvrPort1));
								m_txtPortHtml.setText(Integer.toString(m_iScanDvrPort2));
								dialog.dismiss();
							}
						});
						builder.setMessage(R.string.missmatch_series);
						builder.show();
					}
				} else if(-1!=strAux.indexOf("woody")) {
					// Comma-separated after the first 6 characters: the MAC, a field that is
					// skipped, the web port, then the stream port. This format always means series
					// 17.
					m_iScanDvrSeries = 17;
					StringTokenizer st = new StringTokenizer(strAux.substring(6));
					if(st.hasMoreTokens()) {
						String address = st.nextToken(",");
						if(12==address.length()) {
							int i;
							
							m_strScanMacAddress = address.substring(0, 2);
							for(i=1;i<6;i++) {
								m_strScanMacAddress += ":";
								m_strScanMacAddress += address.substring(i*2, 2+i*2);
							}
							m_strScanAddress = address +".ddns.example";
						}
					}
					if(st.hasMoreTokens()) {
						// skip unused field
						st.nextToken(",");
					}
					if(st.hasMoreTokens()) {
						String portNum = st.nextToken(",");
						m_iScanDvrPort2 = Integer.parseInt(portNum);
					}
					if(st.hasMoreTokens()) {
						String portNum = st.nextToken(",");
						m_iScanDvrPort1 = Integer.parseInt(portNum);
					}
					if(nSelSeries==m_iScanDvrSeries) {
						m_txtAddrMac.setText(m_strScanMacAddress);
						m_txtAddr.setText(m_strScanAddress);
						m_txtPort.setText(Integer.toString(m_iScanDvrPort1));
						m_txtPortHtml.setText(Integer.toString(m_iScanDvrPort2));
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(DvrInputActivity.this);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								m_SpnDvrType.setSelection(GetListIDFromSeries(17));
								m_txtAddrMac.setText(m_strScanMacAddress);
								m_txtAddr.setText(m_strScanAddress);
								m_txtPort.setText(Integer.toString(m_iScanDvrPort1));
								m_txtPortHtml.setText(Integer.toString(m_iScanDvrPort2));
								dialog.dismiss();
							}
						});
						builder.setMessage(R.string.missmatch_series);
						builder.show();
					}
				}
			}
		}
		else {
			// Results that are not from a scan go to the superclass unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
