package com.sollario.configlib.model

/** A tab of a header: the tab's name, the kind of action and its value. */
class TemplateAction(val tabName: String?, val type: String?, val value: String?)
