package com.sollario.timessdk.ui.fragment.reader.popover

/** A popover page whose showing is reported as a page view (PAGE_VIEWED) when it resumes. */
interface ITrackableFragment
