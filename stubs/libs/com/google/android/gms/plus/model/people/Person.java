// Stand-in for Google+ (Person): a person that a PersonBuffer holds; the app reads no field of it.
package com.google.android.gms.plus.model.people;

public interface Person {
}
