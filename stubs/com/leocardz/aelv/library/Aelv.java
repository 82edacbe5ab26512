// Stand-in for the animated expanding list view library's helper: ProductListActivity only declares a field of this type. Written for this project.
package com.leocardz.aelv.library;

public class Aelv {
}
