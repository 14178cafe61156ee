/*
 * Runs a step-by-step registration and login wizard inside one activity by swapping fragments into
 * content_layout. positionFragment picks the step (0 welcome, 1 name, 2 phone, 3 account type, 4
 * mail or password, 5 finish, 10 login); nextLogic checks the current step's input through the
 * static view fields and advances, and onBackPressed steps back. At steps 5 and 10 it starts
 * UserLoginTask or FindLoginTask on the thread pool while showProgress swaps the form for a status
 * view; an "ok" result finishes the activity and opens MainActivity. Database creates the local
 * database in the background from onCreate.
 */
package com.obrilio.net;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

public class WellcomeActivity extends Activity 
{	
	/**
	 * Static, so the current step outlives a recreated activity in the same process.
	 */
	public static int positionFragment=0;
	/**
	 * nextLogic starts a task only while its field is null; onPostExecute and onCancelled set it
	 * back to null, so one tap cannot start two requests.
	 */
	private FindLoginTask mLoginTask = null;
	private UserLoginTask mAuthTask = null;
		
	private View mRegisterStatusView;	
    private TextView mRegisterStatusMessageView;	
	private View mRegisterFormView;
	private Database database;
	
	public static RadioButton mailRadio;	
	public static RadioButton internetRadio;
	public static boolean typemail;
		 
	public static EditText nameEdit;
	public static EditText phoneEdit;
    public static EditText mailUser;
    public static EditText mailPwd;
    public static EditText internetPwd;
    public static EditText internetRepeatPwd;
    public static String name;
    public static String phone;
    /**
     * True when mail was chosen at step 3; step 2 forces it false for numbers outside +53, and
     * UserLoginTask uses it to choose between pwdMail and pwdInternet.
     */
    public static boolean mail;
    public static String userMail;
    public static String pwdMail;
    public static String pwdInternet;
    public static TextView error;
    public static Button next;
    public static Spinner country;
    protected static int countryPosition;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		try
		{			
			setContentView(R.layout.activity_wellcome);	
			getActionBar().hide();	
			
			mRegisterFormView = findViewById(R.id.content_layout);
			mRegisterStatusView = findViewById(R.id.register_status);
			mRegisterStatusMessageView = (TextView) findViewById(R.id.register_status_message);		
			error=(TextView) findViewById(R.id.wellcome_error);
			next=(Button)findViewById(R.id.wellcome_nextbutton);
			next.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					nextLogic();				
				}
			});
						
			
			if (database==null)
			{
				database=new Database();
				// The database is created off the UI thread; the task sets the field back to null
				// when it ends.
				database.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		catch(Exception ex)
		{			
			FileServer.saveException("WellcomeActivity-Create",ex.toString(),this);
		}
	}
	/**
	 * Value of the "menu" extra; 1 means the user came from the login screen to register, which
	 * changes where back leads from step 1.
	 */
	int menu=0;
	@Override
	protected void onResume() {
		try
		{
			super.onResume();
			// Users who are already registered leave at once, unless they come from the login
			// screen to register another account (menu 1).
			if (LogicManager.isRegister(this) && getIntent().getIntExtra("menu", 0) != 1)
			{
				finish();
			}
			else
			{
				int f=getIntent().getIntExtra("fragment", 0);
				menu=getIntent().getIntExtra("menu", 0); 
				// Example: menu 1 with no step in progress jumps to step 1 with name, phone and
				// mail values cleared.
				if (menu==1 && positionFragment<=0)
				{
					positionFragment=1;
					pwdMail="";
					userMail="";
					phone="";
					name="";					
				}
				// The "fragment" extra picks the first step only when no step is in progress.
				if (positionFragment<=0 && f>0)
					positionFragment=f;
				
				// The Next button is hidden while the welcome step is showing.
				if (positionFragment<=0) 
					next.setVisibility(View.GONE);
				if (positionFragment<0)
					positionFragment=0;
	
				loadFragment(positionFragment);
			}
		}
		catch(Exception ex)
		{
			FileServer.saveException("WellcomeActivity-Resume",ex.toString(),this);
		}
	}
	
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
		try
		{
			// On the name step reached from the login screen, back returns to LoginActivity.
			if (positionFragment==1 && menu==1)
			{
				finish();
				Intent intent = new Intent(getBaseContext(), LoginActivity.class);
	            startActivity(intent);
			}
			if (positionFragment==10)
			{
				positionFragment=1;	
			}
			positionFragment--;
			if (positionFragment>=0)
			{
				loadFragment(positionFragment);
			}
			if (positionFragment<=0)
			{
				finish();				
			}
		}
		catch(Exception ex)
		{
			FileServer.saveException("WellcomeActivity-onback", ex.toString(), this);
		}		
	}
	
	protected void nextLogic()
	{
		// A step that fails validation returns early and stays put; a passing step breaks out of
		// the switch and moves to the next one. Steps 10 and 5 always return: they start a task
		// instead of advancing.
		try
		{
			switch (positionFragment)
			{
				case 10:
					phone=phoneEdit.getText().toString(); 
					pwdInternet=internetPwd.getText().toString();
					if (phone.isEmpty())
					{
						phoneEdit.setError("Debe poner su celular");
						phoneEdit.requestFocus();
					}
					else if (pwdInternet.isEmpty())
					{						
						internetPwd.setError("Debe poner la contraseña");
						internetPwd.requestFocus();
					}
					else
					{
						internetPwd.setError(null);
						phoneEdit.setError(null);					
						// Both fields must be non-empty before the login task starts; the progress
						// view then replaces the form and any old error is cleared.
						if (mLoginTask == null)
						{
							mLoginTask = new FindLoginTask();
							mLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
							
							showProgress(true);
							next.setVisibility(View.GONE);
							error.setVisibility(View.GONE);
							error.setText("");
						}
					}					
					return;		
					
				case 5:
					if (mAuthTask == null)
					{
						mAuthTask = new UserLoginTask();						
						mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
						
						showProgress(true);
						next.setVisibility(View.GONE);
						error.setVisibility(View.GONE);
						error.setText("");
					}					
					return;	
					
				case 4:	
					// On the mail path, address and password are checked only when their fields
					// exist; the address must also pass isValidMailRegister.
					if (mail) 
					{												
						if (mailUser!=null)
						{
							userMail = mailUser.getText().toString();	
							if (TextUtils.isEmpty(userMail) || !LogicManager.isValidMailRegister(userMail)) 
							{
								mailUser.setError("Por favor escriba un correo válido. Debe terminar en @nauta.cu o @gmail.com");
								return;
							}
						}
						if (mailPwd!=null)
						{
							pwdMail = mailPwd.getText().toString();
							if (TextUtils.isEmpty(pwdMail))
							{
								mailPwd.setError("Por favor escriba la contraseña del correo.");
								return;
							}
						}
					}
					else
					{
						pwdInternet=internetPwd.getText().toString();						
						if (TextUtils.isEmpty(pwdInternet))
						{
							internetPwd.setError("Por favor escriba la contraseña de la cuenta.");
							return;
						}
						
						String rp=internetRepeatPwd.getText().toString();
						// compareTo is exact and case-sensitive, so both entries must match
						// character for character.
						if (pwdInternet.compareTo(rp)!=0)
						{
							internetRepeatPwd.setError("Las contraseñas no coinciden.");
							return;
						}							
					}
					// This test number may only register with its access code
					if (phone.equalsIgnoreCase("+11122211199"))
					{
						if (!internetPwd.getText().toString().equalsIgnoreCase("<TEST_ACCESS_CODE>"))
						{
							internetPwd.setError("Codigo incorrecto");
							return;	
						}				
					}
					break; 					
					
				case 3:						
					if (mailRadio!=null)
					{
						mail=mailRadio.isChecked();						
					}
					break;	
					
				case 2:						
					if (phoneEdit!=null)
					{
						phone=phoneEdit.getText().toString();
						
						// replace changes every "++" in the text, for example "++5353123456"
						// becomes "+5353123456".
						if (phone.startsWith("++"))
						{
							phone=phone.replace("++", "+");
						}		
						if (TextUtils.isEmpty(phone) || !LogicManager.isValidPhone(phone)) 
						{
							phoneEdit.setError("Por favor escriba su télefono es necesario. Ej +5353123456");
							return;										
						}		
						// Numbers outside +53 cannot use the mail account: mail is forced false
						// and the extra increment skips step 3, so step 2 goes straight to step 4
						// on its password path.
						if (!phone.startsWith("+53"))
						{
							mail=false;
							positionFragment++;
						}
					}
					break;					
	
				case 1:						
					if (nameEdit!=null)
					{
						name=nameEdit.getText().toString();
						if (TextUtils.isEmpty(name)) {
							nameEdit.setError("Por favor escriba su nombre es necesario.");
							return;							
						}
					}
					break;	
			}	
			positionFragment++;			
			// Each step load adds a back-stack entry, since loadFragment always calls
			// addToBackStack.
			loadFragment(positionFragment);
		}
		catch (Exception e)
		{
			// On any exception the welcome fragment is shown, while positionFragment keeps its
			// value.
			FileServer.saveException("WellcomeActivity-nextLogic", e.toString(), this);
			loadFragment(0);
		}
		
	}
	
	public void loadFragment(int position)
	{
		try			
		{
			Fragment fragmento =getFragment(position);
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_layout, fragmento).addToBackStack(null).commit();
		}
		catch(Exception ex)
		{			
			FileServer.saveException("WellcomeActivity-loadfragment",ex.toString(),this);
		}
	}
	
	/**
	 * Besides building the fragment, it sets the Next button's label for that step, and a green
	 * background for login; any position without a case falls back to the welcome fragment.
	 */
	private Fragment getFragment(int position) {
		Fragment fragment = null;
		try
		{
			switch (position) {
				case 0:
					fragment = new WellcomeFragment();
					break;
				case 1:
					next.setText("Siguiente");
					fragment = new RegisterNameFragment();
					break;
				case 2:
					next.setText("Siguiente");
					fragment = new RegisterPhoneFragment();
					break;
				case 3:
					next.setText("Siguiente");
					fragment = new RegisterTypeFragment();
					break;
				case 4:
					next.setText("Siguiente");
					fragment = new RegisterMailFragment();
					break;	
				case 5:
					next.setText("Terminar registro");
					fragment = new RegisterFinishFragment();
					break;
				case 10:
					next.setText("ENTRAR");
					next.setBackgroundColor(getResources().getColor(R.color.green500));
					fragment = new LoginFragment();
					break;
				default:
					fragment = new WellcomeFragment();
					break;
			}
		}
		catch(Exception ex)
		{
			FileServer.saveException("WellcomeActivity-getfragmnt",ex.toString(),this);
			fragment = new WellcomeFragment();
		}
		return fragment;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) 
	{
        // From API 13 the form and status views cross-fade over the short animation time; both are
        // made visible first so the one fading in can be seen, and onAnimationEnd sets the final
        // visibility. Older versions just toggle visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mRegisterStatusView.setVisibility(View.VISIBLE);
            mRegisterStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRegisterStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mRegisterFormView.setVisibility(View.VISIBLE);
            mRegisterFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {            
                mRegisterStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

	/**
	 * Creates the local database through LogicManager; the true or false result is not read, and
	 * both ending paths clear the activity's field.
	 */
	public class Database extends AsyncTask<Object, Integer, Boolean> {		
        @Override
        protected Boolean doInBackground(Object... params) {     
        	try
        	{
	        	LogicManager.CreateDataBase(getApplicationContext());
	        	return true;
        	}
        	catch(Exception ex)
        	{
        		return false;
        	}
        }
        
        @Override
        protected void onPostExecute(final Boolean success) 
        {
        	database=null;        	        
        }
        
        @Override
        protected void onCancelled() 
        {
        	database=null;         	
        }         
    }
	
	/**
	 * Logs in with phone and pwdInternet; returns "ok" on success or a message that onPostExecute
	 * shows in the error label.
	 */
	public class FindLoginTask extends AsyncTask<Object, Integer, String> {		
        @Override
        protected String doInBackground(Object... params) {
        	String result = "";
        	Context context = getApplication();
        	try
        	{
        		boolean isconnect=LogicSyncronizer.IsConnected(context);
        		if (!isconnect)
        		{
        			// With no connection, below API 20 it tries to turn mobile data on and then
        			// checks again; from API 20 it returns the message at once.
        			if (Build.VERSION.SDK_INT < 20) 
        			{	
        				LogicSyncronizer.turnOnMobileData(true, context);
        			}
        			else
        			{
        				return "Encienda los datos móviles o conéctese por Wifi";
        			}        			
        		}        		
        		
        		if (LogicSyncronizer.IsConnected(context))
        			result = LogicManager.LoginInternet(context, phone, pwdInternet);
        		else
        			result = "Encienda los datos móviles o conéctese por Wifi";
	        	return result;
        	}
        	catch(Exception ex)
        	{
        		FileServer.saveException("WellcomeActivity-LoginTaskBackground",ex.toString(),context);
        		// A failure becomes a message built from the localized error text plus the
        		// exception message.
        		result=getResources().getString(R.string.sync_activity_error_exception)+ex.getMessage();
        		return result;
        	}
        }
        
        @Override
        protected void onPostExecute(String success) 
        {        	
        	try
        	{
        		mLoginTask = null;
	        	showProgress(false);
	        	// Only a case-insensitive "ok" counts as success. The step resets to 0 so a later
	        	// wizard starts at the welcome screen, contacts are fetched, and MainActivity's
	        	// cached menu, profile and code are cleared before it opens with extra "register"
	        	// = 1.
	        	if (success!=null && success.equalsIgnoreCase("ok"))
	        	{	        		
	        		positionFragment=0;
	        		new GetMyPhoneContactList().execute(getApplicationContext(),true);	        		
	        		
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_wellcome), Toast.LENGTH_LONG).show();
	                finish();
	                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	        	      
			        MainActivity.changemenu=true;
			        MainActivity.adapterMenu=null;
			        MainActivity.myprofile=null;
			        MainActivity.mycode=null;
			        intent.putExtra("register",1);
			        startActivity(intent);	        		
	        	}
	        	else
	        	{
	        		// Any other result brings Next back and shows the returned text as the error.
	        		next.setVisibility(View.VISIBLE);
	        		error.setText(success);
	        		error.setVisibility(View.VISIBLE);
	        	}
        	}
        	catch(Exception ex)
        	{
        		FileServer.saveException("WellcomeActivity-RegisterTaskPostExecute",ex.toString(),getApplicationContext());
        	}
        }

        @Override
        protected void onCancelled() 
        {
        	mLoginTask = null;
        	showProgress(false);
        }        
    }
	
	/**
	 * Registers the account with the values gathered across the steps; the connection handling and
	 * result flow match FindLoginTask.
	 */
	public class UserLoginTask extends AsyncTask<Object, Integer, String> {	
        @Override
        protected String doInBackground(Object... params) {
        	String result = "";
        	Context context = getApplication();
        	try
        	{
        		boolean isconnect=LogicSyncronizer.IsConnected(context);
        		if (!isconnect)
        		{
        			if (Build.VERSION.SDK_INT < 20) 
        				LogicSyncronizer.turnOnMobileData(true, context);
        			else
        				return "Encienda los datos móviles o conéctese por Wifi";
        		}
        		
        		if (LogicSyncronizer.IsConnected(context))
        		{		
        			// The password sent matches the chosen account type: the mail password when
        			// mail is true, otherwise the internet password.
        			String password=(mail==true)?pwdMail:pwdInternet;
        			result = LogicManager.Register(getBaseContext(), name, userMail, phone,password,mail);
        		}
        		else
        		{
        			result = "Encienda los datos móviles o conéctese por Wifi";
        		}
	        	return result;
        	}
        	catch(Exception ex)
        	{
        		FileServer.saveException("WellcomeActivity-RegisterTaskBackground",ex.toString(),context);
        		result=getResources().getString(R.string.sync_activity_error_exception)+ex.getMessage();
        		return result;
        	}
        }
        
        @Override
        protected void onPostExecute(String success) 
        {        	
        	try
        	{
        		mAuthTask = null;
	        	showProgress(false);
	        	if (success!=null && success.equalsIgnoreCase("ok"))
	        	{	        		
	        		positionFragment=0;
	        		new GetMyPhoneContactList().execute(getApplicationContext(),true);	        		
	        		
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_wellcome), Toast.LENGTH_LONG).show();
	                finish();
	                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	        	      
			        MainActivity.changemenu=true;
			        MainActivity.adapterMenu=null;
			        MainActivity.myprofile=null;
			        MainActivity.mycode=null;
			        intent.putExtra("register",1);
			        startActivity(intent);	        		
	        	}
	        	else
	        	{
	        		next.setVisibility(View.VISIBLE);
	        		error.setText(success);
	        		error.setVisibility(View.VISIBLE);
	        	}
        	}
        	catch(Exception ex)
        	{
        		FileServer.saveException("WellcomeActivity-RegisterTaskPostExecute",ex.toString(),getApplicationContext());
        	}
        }

        @Override
        protected void onCancelled() 
        {
        	// Clearing the field lets the Finish step start a new registration attempt.
        	mAuthTask = null;
        	showProgress(false);
        }
	}
}
