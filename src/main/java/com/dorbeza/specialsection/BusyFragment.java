/*
 * Inflates the busy layout as this fragment's whole view, letting the fragment manager attach it
 * rather than the inflater; the fragment holds no state and no other behaviour.
 */
package com.dorbeza.specialsection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.spreedinc.providers.talrotia.ladailynews.R;

public class BusyFragment extends Fragment {
    public BusyFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.busy, container,  false);
    }
}
