// Stand-in for the myTarget SDK.
package com.my.target;

public class u2 extends s2 {
}
