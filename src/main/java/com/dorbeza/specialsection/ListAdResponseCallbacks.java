package com.dorbeza.specialsection;

/**
 * The callbacks handed with a list ad request; the list does not follow the ad's answer, it only
 * keeps the ad's container.
 */
class ListAdResponseCallbacks implements AdResponseCallbacks {
}
