/*
 * Fills the about screen's two text views with terms-of-service and privacy page addresses chosen
 * from the device's current locale. The terms address depends on the country code, and both
 * addresses embed the language code.
 */
package com.google.android.spotlightstories.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.spotlightstories.R;

public class AboutFragment extends Fragment
{
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_about, container, false);
    // The country is lowercased before the comparisons below. A language-only locale has an empty
    // country, which matches neither case and gets the regional page.
    String countryCode = getActivity().getResources().getConfiguration().locale.getCountry().toLowerCase();
    String langCode = getActivity().getResources().getConfiguration().locale.getLanguage();
    TextView tos = (TextView)rootView.findViewById(R.id.about_text_2);
    // Germany gets a fixed address that ignores the language code.
    if (countryCode.equals("de"))
    {
      tos.setText("https://www.google.de/policies/terms/");
    }
    else if (countryCode.equals("us"))
    {
      tos.setText("https://www.google.com/intl/" + langCode + "/policies/terms/");
    }
    else
    {
      // Example: for locale en_GB, countryCode is "gb" and langCode is "en", so the text is the
      // regional terms page under the intl/en path.
      tos.setText("https://www.google.com/intl/" + langCode + "/policies/terms/regional.html");
    }
    TextView privacy = (TextView)rootView.findViewById(R.id.about_text_4);
    // The privacy text varies only by language, never by country.
    privacy.setText("https://www.google.com/intl/" + langCode + "/policies/privacy/");
    return rootView;
  }
}
