/*
 * Shows the signed-in user's profile from stored preferences and lets the user edit it, save it
 * and send it to the server. A tap on the edit button switches between read-only and edit mode.
 * Leaving edit mode saves the fields to preferences and starts a profile update request. A
 * successful update is followed by an upload of the profile photo. Every request reports back
 * through resultJsonRPC, and the thread field tells that method which reply it is waiting for. The
 * country list requested in onCreate fills _countrys, which the picker dialog uses and which turns
 * a stored country id into a name.
 */
package com.dratalor.bexdi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.theards.JsonRPCCountrys;
import com.dratalor.bexdi.theards.JsonRPCUpdateProfile;
import com.dratalor.bexdi.theards.JsonRPCUploadImageProfile;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.lanvitro.core.activity.KMBase;
import com.lanvitro.core.util.KMDrawable;
import com.lanvitro.core.util.KMPreferences;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IJsonRPCResult so the JSON-RPC tasks started here can hand their replies to
 * resultJsonRPC or resultJsonRPCError.
 */
public class DratalorProfileUser extends KMBase implements IJsonRPCResult	{

	/**
	 * Row containers, one per profile field, that hold each field's edit area. They are visible
	 * from onCreate onward, and edit mode makes them visible again.
	 */
	private RelativeLayout	rlyProfileName;
	private RelativeLayout	rlyProfileEmail;
	private RelativeLayout	rlyProfileOccupation;
	private RelativeLayout	rlyProfileAddress;
	private RelativeLayout	rlyProfileGender;
	private RelativeLayout	rlyProfilePhone;
	private RelativeLayout	rlyProfileLinkedin;
	private RelativeLayout	rlyProfileFacebook;
	private RelativeLayout	rlyProfileCountry;
	private RelativeLayout	rlyProfileCity;
	private RelativeLayout	actionBackProfileUser;
	private RelativeLayout	actionProfileChangePassword;
	private RelativeLayout	actionEditProfileUser;

	/**
	 * Gender selectors. They are disabled until edit mode, and a tap saves the choice to
	 * preferences at once.
	 */
	private RelativeLayout						btnProfileFemale;
	private RelativeLayout						btnProfileMale;

	/**
	 * Input fields. All start disabled, and onActivationEdition enables only some of them.
	 * editProfileCountry is a TextView that opens the country picker instead of taking typed text.
	 */
	private EditText	editProfileName;
	private EditText	editProfileEmail;
	private EditText	editProfileOccupation;
	private EditText	editProfileAddress;
	private EditText	editProfilePhone;
	private EditText	editProfileLinkedin;
	private EditText	editProfileFacebook;
	private TextView	editProfileCountry;
	private EditText	editProfileCity;

	/**
	 * Read-only labels that edit mode hides.
	 */
	private TextView	txtProfileName;
	private TextView	txtProfileEmail;
	private TextView	txtProfileOccupation;
	private CircleImageView profile_image;
	private TextView	txtProfileAddress;
	private TextView	txtProfileGender;
	private TextView	txtProfilePhone;
	private TextView	txtProfileLinkedin;
	private TextView	txtProfileFacebook;
	private TextView	txtProfileCountry;
	private TextView	txtProfileCity;

	/**
	 * Country rows kept as "id,code,name" text, built in resultJsonRPC and split again on commas.
	 * Index 0 is the id, 1 the ISO code and 2 the name. In the picker, only rows that split into
	 * exactly three parts get a label.
	 */
	private ArrayList<String> _countrys;

	/**
	 * True while edit mode is on. Each tap on the edit button flips it.
	 */
	private boolean	edition = false;
	/**
	 * Index into _countrys of the selected country. It is shared by the picker dialog and
	 * getCountryName, and it is not reset between uses.
	 */
	private int	position = 0;
	private static final int FOR_RESULT_COUNTRY = 0;

	/**
	 * Reply that resultJsonRPC expects next: 4 for the country list, 1 for the profile update, 2
	 * for the photo upload.
	 */
	private int 	thread = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every findViewById below and every listener works on this inflated layout held in
		// _layout.
		_layout = getInflater( R.layout.lyt_profile_user, null, false );
		_layout.setBackgroundColor( Color.WHITE );
		setContentView( _layout );

		// The list must exist before the request starts, because the reply fills it and the
		// country field's click handler checks whether it is empty.
		_countrys = new ArrayList<>();

		// Set before execute so the reply is handled as the country list. resultJsonRPC also
		// recognises that reply by its shape.
		thread = 4;
		JsonRPCCountrys jsonCountry = new JsonRPCCountrys( DratalorProfileUser.this,
				KMPreferences.getStringPreference( getBaseContext(), "com.dratalor.bexdi.token.key", "" ),
				DratalorKeys.getUrl( getBaseContext() ));
		jsonCountry.execute();

		actionBackProfileUser = (RelativeLayout) _layout.findViewById( R.id.actionBackProfileUser );
		actionBackProfileUser.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick( View v )	{
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		actionProfileChangePassword = (RelativeLayout) _layout.findViewById( R.id.actionProfileChangePassword );
		actionProfileChangePassword.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick( View v )	{
				// These flags clear the current task when the password screen starts, so this
				// screen does not remain underneath it.
				Intent in = new Intent(getApplicationContext(),DratalorForgetPassword.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
			}
		});
		actionEditProfileUser = (RelativeLayout) _layout.findViewById( R.id.actionEditProfileUser );
		actionEditProfileUser.setOnClickListener( new View.OnClickListener()	{

			@Override
			public void onClick( View v )	{
				onActivationEdition();
			}
		});

		editProfileName = (EditText) _layout.findViewById( R.id.editProfileName );
		txtProfileName = (TextView) _layout.findViewById( R.id.txtProfileName );
		rlyProfileName = (RelativeLayout) _layout.findViewById( R.id.rlyProfileName );
		rlyProfileName.setVisibility( View.VISIBLE );

		editProfileEmail = (EditText) _layout.findViewById( R.id.editProfileEmail );
		txtProfileEmail = (TextView) _layout.findViewById( R.id.txtProfileEmail );
		rlyProfileEmail = (RelativeLayout) _layout.findViewById( R.id.rlyProfileEmail );
		rlyProfileEmail.setVisibility( View.VISIBLE );

		editProfileOccupation = (EditText) _layout.findViewById( R.id.editProfileOccupation );
		txtProfileOccupation = (TextView) _layout.findViewById( R.id.txtProfileOccupation );
		rlyProfileOccupation = (RelativeLayout) _layout.findViewById( R.id.rlyProfileOccupation );
		rlyProfileOccupation.setVisibility( View.VISIBLE );

		profile_image = (CircleImageView) _layout.findViewById(R.id.profile_image);
		profile_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the Crop library's image picker, and the chosen image comes back through
				// onActivityResult. The view is disabled outside edit mode, so taps only open the
				// picker while editing.
				Crop.pickImage(DratalorProfileUser.this);
			}
		});

		editProfileAddress = (EditText) _layout.findViewById( R.id.editProfileAddress );
		txtProfileAddress = (TextView) _layout.findViewById( R.id.txtProfileAddress );
		rlyProfileAddress = (RelativeLayout) _layout.findViewById( R.id.rlyProfileAddress );

		txtProfileGender = (TextView) _layout.findViewById( R.id.txtProfileGender );
		rlyProfileGender = (RelativeLayout) _layout.findViewById( R.id.rlyProfileGender);
		rlyProfileGender.setVisibility( View.VISIBLE );

		editProfilePhone = (EditText) _layout.findViewById( R.id.editProfilePhone );
		txtProfilePhone = (TextView) _layout.findViewById( R.id.txtProfilePhone );
		rlyProfilePhone = (RelativeLayout) _layout.findViewById( R.id.rlyProfilePhone );
		rlyProfilePhone.setVisibility( View.VISIBLE );

		editProfileLinkedin = (EditText) _layout.findViewById( R.id.editProfileLinkedin );
		txtProfileLinkedin = (TextView) _layout.findViewById( R.id.txtProfileLinkedin );
		rlyProfileLinkedin = (RelativeLayout) _layout.findViewById( R.id.rlyProfileLinkedin );
		rlyProfileLinkedin.setVisibility( View.VISIBLE );

		editProfileFacebook = (EditText) _layout.findViewById( R.id.editProfileFacebook );
		txtProfileFacebook = (TextView) _layout.findViewById( R.id.txtProfileFacebook );
		rlyProfileFacebook = (RelativeLayout) _layout.findViewById( R.id.rlyProfileFacebook );
		rlyProfileFacebook.setVisibility( View.VISIBLE );

		editProfileCountry = (TextView) _layout.findViewById( R.id.editProfileCountry );
		editProfileCountry.setOnClickListener( new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				// Before the country list arrives, taps here do nothing.
				if (! _countrys.isEmpty())	{
					Dialog dialog = onCreateDialogSingleChoice( v.getContext() );
					dialog.show();
				}
			}
		});
		txtProfileCountry = (TextView) _layout.findViewById( R.id.txtProfileCountry );
		rlyProfileCountry = (RelativeLayout) _layout.findViewById( R.id.rlyProfileCountry );
		rlyProfileCountry.setVisibility( View.VISIBLE );

		editProfileCity = (EditText) _layout.findViewById( R.id.editProfileCity );
		txtProfileCity = (TextView) _layout.findViewById( R.id.txtProfileCity );
		rlyProfileCity = (RelativeLayout) _layout.findViewById( R.id.rlyProfileCity );
		rlyProfileCity.setVisibility( View.VISIBLE );

		btnProfileFemale = (RelativeLayout) _layout.findViewById( R.id.btnProfileFemale );
		// Both gender buttons stay disabled until edit mode enables them.
		btnProfileFemale.setEnabled(false);
		btnProfileFemale.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick( View v )	{
				// Gives the female icon the selected colour and the male icon the unselected one.
				// It then stores "F" right away, and updateProfileUser later reads that value back
				// instead of keeping its own copy.
				ImageView imgProfileMale = (ImageView) _layout.findViewById( R.id.imgProfileMale );
				imgProfileMale.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_male, Color.parseColor( "#ababab" ) ) );

				ImageView imgProfileFemale = (ImageView) _layout.findViewById( R.id.imgProfileFemale );
				imgProfileFemale.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_female, Color.parseColor( "#1fa9d7" ) ) );
				KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.gender", "F" );
			}
		});

		btnProfileMale = (RelativeLayout) _layout.findViewById( R.id.btnProfileMale );
		btnProfileMale.setEnabled(false);
		btnProfileMale.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick( View v )	{
				// Mirror of the female handler: colours the male icon as selected and stores "M".
				ImageView imgProfileMale = (ImageView) _layout.findViewById( R.id.imgProfileMale );
				imgProfileMale.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_male, Color.parseColor( "#1fa9d7" ) ) );

				ImageView imgProfileFemale = (ImageView) _layout.findViewById( R.id.imgProfileFemale );
				imgProfileFemale.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_female, Color.parseColor( "#ababab" ) ) );
				KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.gender", "M" );
			}
		});

		// Email and occupation are disabled here, and onActivationEdition never enables them, so
		// they stay read-only in every mode.
		editProfileOccupation.setEnabled(false);
		editProfileEmail.setEnabled(false);
		editProfileName.setEnabled(false);
		editProfileAddress.setEnabled(false);
		editProfilePhone.setEnabled(false);
		editProfileLinkedin.setEnabled(false);
		editProfileFacebook.setEnabled(false);
		editProfileCountry.setEnabled(false);
		editProfileCity.setEnabled(false);
		profile_image.setEnabled(false);

		// Fills the views from preferences now. It runs again once the country list arrives,
		// because only then can a stored country id be shown as a name.
		loadedUserProfile();
	}

	/**
	 * Builds the country picker from _countrys. The row whose id equals the stored country is
	 * pre-checked. If none matches, position keeps its previous value, which starts at 0.
	 */
	private Dialog onCreateDialogSingleChoice( Context aContext )	{
		// Strings to Show In Dialog with Radio Buttons
		AlertDialog.Builder builder 	= new AlertDialog.Builder(aContext, R.style.MyDialogTheme);
		// Logs the stored country-list preference. The dialog itself is built from _countrys, not
		// from this value.
		Log.e( "onCreateDialogSingleChoice", KMPreferences.getStringPreference( getBaseContext(), "com.dratalor.bexdi.countrys.list", "" ) );

		// One label per row. A row that does not split into exactly three parts leaves its slot
		// null.
		CharSequence[] items 			= new CharSequence[_countrys.size()];
		String theOldCountry 			= KMPreferences.getStringPreference( getBaseContext(), "com.dratalor.bexdi.profile.country", "" );
		String[] token;

		for( int idx = 0; idx < _countrys.size(); idx++ )	{
			token = _countrys.get( idx ).split( "," );
			if (token.length == 3)	{
				items[idx] = token[2];
				// Compares the stored country id text with each row's id, so a match pre-checks
				// that row. With no match, position keeps whatever value it last held.
				if (theOldCountry.equals( token[0] ))	{
					position = idx;
				}
			}
		}

		builder.setTitle("Selecciona el pa\u00eds")
			.setSingleChoiceItems(items, position, new DialogInterface.OnClickListener()	{
					public void onClick(DialogInterface dialog, int which)	{
						// Each tap changes the shown name and moves position. The name on screen
						// changes before, and whatever, the button that closes the dialog.
						editProfileCountry.setText( _countrys.get( which ).split( "," )[2] );
						position = which;
					}
				}
			)
			.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()	{
					public void onClick(DialogInterface dialog, int id)	{
						// Country id and ISO code are saved together here, as soon as the user
						// accepts. The server gets them only when editing is toggled off.
						KMPreferences.saveStringPreference( getBaseContext(), "com.dratalor.bexdi.profile.country", _countrys.get( position ).split( "," )[0] );
						KMPreferences.saveStringPreference( getBaseContext(), "com.dratalor.bexdi.profile.iso.code", _countrys.get( position ).split( "," )[1] );
					}
				}
			)
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener()	{
					// Cancel leaves the stored country and ISO code as they were.
					public void onClick(DialogInterface dialog, int id)	{ }
				}
			);
		return builder.create();
	}

	/**
	 * Flips between modes. Entering edit mode swaps labels for the editable rows and enables the
	 * inputs. Leaving it disables them again and sends the update.
	 */
	private void onActivationEdition()	{

		if (! edition)	{
			edition = true;
			txtProfileName.setVisibility( View.GONE );
			txtProfileEmail.setVisibility( View.GONE );
			txtProfileOccupation.setVisibility( View.GONE );

			rlyProfileName.setVisibility( View.VISIBLE );
			rlyProfileEmail.setVisibility( View.VISIBLE );
			rlyProfileOccupation.setVisibility( View.VISIBLE );

			txtProfileAddress.setVisibility( View.GONE );
			rlyProfileAddress.setVisibility( View.VISIBLE );

			txtProfileGender.setVisibility( View.GONE );
			rlyProfileGender.setVisibility( View.VISIBLE );

			txtProfilePhone.setVisibility( View.GONE );
			rlyProfilePhone.setVisibility( View.VISIBLE );

			txtProfileLinkedin.setVisibility( View.GONE );
			rlyProfileLinkedin.setVisibility( View.VISIBLE );

			txtProfileFacebook.setVisibility( View.GONE );
			rlyProfileFacebook.setVisibility( View.VISIBLE );

			txtProfileCountry.setVisibility( View.GONE );
			rlyProfileCountry.setVisibility( View.VISIBLE );

			txtProfileCity.setVisibility( View.GONE );
			rlyProfileCity.setVisibility( View.VISIBLE );

			editProfileName.setEnabled(true);
			editProfileAddress.setEnabled(true);
			editProfilePhone.setEnabled(true);
			editProfileLinkedin.setEnabled(true);
			editProfileFacebook.setEnabled(true);
			editProfileCountry.setEnabled(true);
			editProfileCity.setEnabled(true);
			btnProfileMale.setEnabled(true);
			btnProfileFemale.setEnabled(true);
			profile_image.setEnabled(true);

			// The edit icon changes colour to show that edit mode is on, and the else branch sets
			// it back.
			ImageView imgEditiont = (ImageView) _layout.findViewById( R.id.imgEdition );
			imgEditiont.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_edit, Color.parseColor( "#FF4081" ) ) );
		}
		else	{
			// Only the inputs are disabled here, and the label and row visibility set on entering
			// stays as it was.
			edition = false;
			editProfileName.setEnabled(false);
			editProfileAddress.setEnabled(false);
			editProfilePhone.setEnabled(false);
			editProfileLinkedin.setEnabled(false);
			editProfileFacebook.setEnabled(false);
			editProfileCountry.setEnabled(false);
			editProfileCity.setEnabled(false);
			btnProfileMale.setEnabled(false);
			btnProfileFemale.setEnabled(false);
			profile_image.setEnabled(false);

			ImageView imgEditiont = (ImageView) _layout.findViewById( R.id.imgEdition );
			imgEditiont.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_edit, Color.parseColor( "#1fa9d7" ) ) );

			// Leaving edit mode always starts the update, even if it then stops early because the
			// name is empty.
			updateProfileUser();
		}
	}

	/**
	 * Saves the fields to preferences and sends one update request. Its reply comes back through
	 * resultJsonRPC with thread set to 1.
	 */
	private void updateProfileUser()	{

		// An empty name is neither stored nor sent.
		if (! editProfileName.getText().toString().isEmpty() )
			KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.fullname", editProfileName.getText().toString() );
		else	{
			Snackbar.make(_layout, "El nombre no puede ser vacio.", Snackbar.LENGTH_LONG).show();
			return;
		}

		// Unlike the name, these fields are stored even when empty.
		KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.address", editProfileAddress.getText().toString() );
		KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.city", editProfileCity.getText().toString() );
		KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.phone", editProfilePhone.getText().toString() );
		KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.linkedin", editProfileLinkedin.getText().toString() );
		KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.facebook", editProfileFacebook.getText().toString() );

		// The ISO code comes from the picker's Accept button or from getCountryName. "CU" is used
		// only when neither has stored one.
		String isocode = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.iso.code", "CU" );

		// Tells resultJsonRPC to treat the next reply as the update result, which on success leads
		// to the photo upload.
		thread = 1;
		JsonRPCUpdateProfile jsonUpdateProfile = new JsonRPCUpdateProfile(
				DratalorProfileUser.this,
				KMPreferences.getStringPreference( getBaseContext(), "com.dratalor.bexdi.token.key", "" ),
				isocode,
				editProfileName.getText().toString(),
				editProfilePhone.getText().toString(),
				editProfileCity.getText().toString(),
				KMPreferences.getStringPreference( getBaseContext(), "com.dratalor.bexdi.profile.gender", "M" ),
				"",
				editProfileFacebook.getText().toString(),
				editProfileLinkedin.getText().toString(),
				editProfileAddress.getText().toString(),
				DratalorKeys.getUrl( getBaseContext() )
		);
		jsonUpdateProfile.execute();
	}

	/**
	 * Copies stored profile values into the views. When a value is empty or the text "null", a
	 * hint is shown in its place.
	 */
	private void loadedUserProfile()	{

		// Path written by handleCrop after a crop. Nothing is decoded until a photo has been
		// saved.
		String path_profile_img = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.path.profile.img", "" );
		if (! path_profile_img.isEmpty())	{
			profile_image.setImageBitmap( BitmapFactory.decodeFile(path_profile_img) );
		}

		txtProfileName.setText( KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.fullname", "Nombre y apellidos" ) );
		editProfileName.setText( txtProfileName.getText().toString() );

		txtProfileEmail.setText( KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.email", "" ) );
		editProfileEmail.setText( txtProfileEmail.getText().toString() );

		String cargo = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.jobtitle", "" );
		// Occupation is compared with "null" ignoring case. Without a usable value its label is
		// hidden.
		if (cargo != null && ! cargo.isEmpty() && ! cargo.toLowerCase().equals( "null" ) )	{
			txtProfileOccupation.setText( cargo );
			editProfileOccupation.setText( txtProfileOccupation.getText().toString() );
		}
		else
			txtProfileOccupation.setVisibility( View.GONE );

		String address = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.address", "" );
		// Unlike the other fields, the address is only checked against the exact lowercase "null".
		if (! address.isEmpty() && ! address.equals( "null" ) )	{
			txtProfileAddress.setText( address );
			editProfileAddress.setText( address );
		}
		else
			txtProfileAddress.setText( "Direcci\u00f3n:" );

		// Any stored gender other than "F", including the "M" default, is shown as male.
		String gender = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.gender", "M" );
		if (gender.equals( "F" ))	{
			ImageView imgProfileMale = (ImageView) _layout.findViewById( R.id.imgProfileMale );
			imgProfileMale.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_male, Color.parseColor( "#ababab" ) ) );

			ImageView imgProfileFemale = (ImageView) _layout.findViewById( R.id.imgProfileFemale );
			imgProfileFemale.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_female, Color.parseColor( "#1fa9d7" ) ) );

			txtProfileGender.setText( "Femenino" );
		}
		else	{
			ImageView imgProfileMale = (ImageView) _layout.findViewById( R.id.imgProfileMale );
			imgProfileMale.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_male, Color.parseColor( "#1fa9d7" ) ) );

			ImageView imgProfileFemale = (ImageView) _layout.findViewById( R.id.imgProfileFemale );
			imgProfileFemale.setImageDrawable( KMDrawable.getColorChange( getBaseContext(), R.drawable.ic_female, Color.parseColor( "#ababab" ) ) );

			txtProfileGender.setText( "Masculino" );
		}

		String country = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.country", "" );
		if (! country.isEmpty() && ! country.toLowerCase().equals( "null" ) )	{

			// The stored country is an id. Until the country list has loaded, getCountryName
			// returns "" and the hint is shown.
			if (isNumeric( country ))	{
				String countryName = getCountryName( Integer.valueOf( country) );
				Log.e( "Country", "..." + countryName + " " + country );

				if (! countryName.isEmpty())
					editProfileCountry.setText( countryName );
				else
					editProfileCountry.setHint( "Pa\u00eds:" );
			}
			else
				editProfileCountry.setHint( "Pa\u00eds:" );
		}
		else
			editProfileCountry.setHint( "Pa\u00eds:" );

		String city = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.city", "" );
		if (! city.isEmpty() && ! city.toLowerCase().equals( "null" ) )	{
			editProfileCity.setText( city );
		}
		else
			editProfileCity.setHint( "Ciudad:" );

		String linkedin = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.linkedin", "" );
		if (! linkedin.isEmpty() && ! linkedin.toLowerCase().equals( "null" ) )	{
			editProfileLinkedin.setText( linkedin );
		}
		else
			editProfileLinkedin.setHint( "Linkedin:" );

		String facebook = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.facebook", "" );
		if (! facebook.isEmpty() && ! facebook.toLowerCase().equals( "null" ))	{
			editProfileFacebook.setText( facebook );
		}
		else
			editProfileFacebook.setHint("Facebook:");

		String phone = KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.phone", "" );
		if (! phone.isEmpty() && ! phone.toLowerCase().equals( "null" ) )	{
			editProfilePhone.setText( phone );
		}
		else
			editProfilePhone.setHint("# telef\u00f3nico:");

	}

	/**
	 * Returns the name for a country id, or "" when the list is empty or nothing matches. Side
	 * effect: on a match it sets position, so the picker pre-checks that row, and stores the
	 * country's ISO code, the one the update sends.
	 */
	private String getCountryName( int aId )	{
		String name = "";
		if (! _countrys.isEmpty())	{
			String[] token;

			for( int idx = 0; idx < _countrys.size(); idx++ )	{
				token = _countrys.get( idx ).split( "," );
				if (Integer.valueOf( token[0]) == aId)	{
					position = idx;
					KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.profile.iso.code", token[1] );
					name = token[2];
					break;
				}
			}
		}

		return name;
	}

	/**
	 * Parses with the default-locale NumberFormat starting at index 0. It returns true only when
	 * parsing consumes every character: "12" stops at index 2 with length 2, so true, and "12a"
	 * stops at 2 with length 3, so false. An empty string gives 0 == 0 and so true, but the caller
	 * checks for empty first.
	 */
	public boolean isNumeric(String str)
	{
		NumberFormat formatter = NumberFormat.getInstance();
		ParsePosition pos = new ParsePosition(0);
		formatter.parse(str, pos);
		return str.length() == pos.getIndex();
	}

	@Override
	public void resultJsonRPC( String aResult, Integer aId ) {
		try {
			JSONArray jsonArray;
			Log.e( "resultJsonRPC - DratalorHome", aResult );
			JSONObject jresult = new JSONObject(aResult);
			// The country list, an array, is known by its shape, as an edit toggle may have set
			// thread to 1 before it came.
			int expected = thread;
			// optString turns an array result into its JSON text, which starts with "[". The
			// update and upload results do not.
			if (jresult.optString("result").trim().startsWith("["))
				thread = 4;

			if (thread == 1)	{
				// A true result moves on to the photo upload. A false one stops here and leaves
				// thread at 1.
				if (jresult.getBoolean("result"))	{
					thread = 2;
					// IMAGEN BASE 64
					String base64 = DratalorKeys.encoded64ImageStringFromBitmap( BitmapFactory.decodeFile( KMPreferences.getStringPreference( getApplicationContext(), "com.dratalor.bexdi.path.profile.img", "" ) ) );
					JsonRPCUploadImageProfile jsonUploadImageProfile = new JsonRPCUploadImageProfile(
							DratalorProfileUser.this,
							KMPreferences.getStringPreference( getBaseContext(), "com.dratalor.bexdi.token.key", "" ),
							base64,
							DratalorKeys.getUrl( getBaseContext() )
					);
					jsonUploadImageProfile.execute();

				}
			}
			else
			if (thread == 2)	{
				// Only a true upload result shows the confirmation.
				if (jresult.getBoolean("result"))
					Snackbar.make(_layout, "El perfil ha sido actualizado.", Snackbar.LENGTH_LONG).show();
			}
			else
			if (thread == 4)	{

				// Each array element is parsed again as an object and packed into the comma-joined
				// form that the rest of the class splits.
				jsonArray = new JSONArray( jresult.getString("result").toString() );
				JSONObject row;
				String	countrys;
				// Cleared first so a repeated list reply does not add the same rows twice.
				_countrys.clear();
				for( int idx = 0; idx < jsonArray.length(); idx++ )		{
					row = new JSONObject( jsonArray.getString( idx ) );
					countrys =  row.getString( "id" ).toString() + "," +
							row.getString( "code" ) + "," +
							row.getString( "name" );
					_countrys.add( countrys );
				}
				KMPreferences.saveBooleanPreference( getBaseContext(), "com.dratalor.bexdi.countrys.status", true );

				// Runs the profile fill again now that ids can be mapped. This can also set
				// position and the ISO code through getCountryName.
				loadedUserProfile();
				// The next reply expected is the profile update started by the edit toggle, or the
				// one already awaited.
				thread = expected == 4 ? 1 : expected;
			}
		} catch (JSONException e) {
			// A malformed reply is only logged, and thread keeps its current value.
			e.printStackTrace();
		}
		Log.e( "DratalorProfilUser - resultJsonRPC", aResult.toString() );
	}

	@Override
	public void resultJsonRPCError( String aResult, Integer aId ) {
		Log.e( "DratalorProfilUser - resultJsonRPCError", aResult.toString() );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Two steps: the pick result starts a crop, and the crop result is then handled. A pick
		// that does not return RESULT_OK does nothing.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(result.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, result);
		}
	}

	private void beginCrop(Uri source) {
		// Always the same cache file, which each crop overwrites.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		// Square crop. Its result comes back to onActivityResult with Crop.REQUEST_CROP.
		Crop.of(source, destination).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				// Reads the cropped bitmap, shows it, saves it as img_profile.jpg under the stored
				// profile folder and records that path. Both the next loadedUserProfile and the
				// upload read it from there.
				Bitmap loadedFile = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
				profile_image.setImageBitmap(loadedFile);
				saveImage(loadedFile, KMPreferences.getStringPreference( getBaseContext(), "com.dratalor.bexdi.path.profile", "" ) + File.separator + "img_profile.jpg");
				KMPreferences.saveStringPreference( getApplicationContext(), "com.dratalor.bexdi.path.profile.img", KMPreferences.getStringPreference( getBaseContext(), "com.dratalor.bexdi.path.profile", "" ) + File.separator + "img_profile.jpg" );
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces any existing file at the path with a full-quality JPEG. Any failure, including a
	 * stream that could not be opened, ends in the outer catch, which only logs.
	 */
	private void saveImage( Bitmap mBitmap, String mFullPath )    {
		try {
			File file = new File(mFullPath);
			if (file.exists() == true) {
				file.delete();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				Log.e("SAVE IMAGE ", "ERROR");
			}
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
			Log.e("SAVE IMAGE ", "OK");
		} catch (Exception e) {
			Log.e("SAVE IMAGE ", "Error");
		}
	}
}
