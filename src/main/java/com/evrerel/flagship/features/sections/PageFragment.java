package com.evrerel.flagship.features.sections;

import androidx.fragment.app.Fragment;

/** Base of the fragments that page through sections (top news); their pages are section fronts. */
public abstract class PageFragment extends Fragment {
}
