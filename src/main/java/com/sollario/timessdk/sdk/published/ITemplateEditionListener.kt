package com.sollario.timessdk.sdk.published

/** A reader screen's listener for the template edition of the published edition it downloads. */
interface ITemplateEditionListener : com.sollario.timessdk.util.ITemplateEditionListener
