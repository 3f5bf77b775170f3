package com.evrerel.flagship.json.mapper

/**
 * Marks what turns the urls in the content feeds into the urls the app loads (the app's image url
 * resolver is one).
 */
interface UrlResolver
