// Stand-in for the myTarget SDK.
package com.my.target;

public class x2 extends s2 {
}
