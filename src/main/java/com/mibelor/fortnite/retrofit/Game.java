/*
 * A game entry whose equality depends on the package name alone.
 */
package com.mibelor.fortnite.retrofit;

public class Game {

    public String name;
    public String pkg;
    public String image;

    @Override
    public boolean equals(Object obj) {
        return ((Game) obj).pkg.equals(pkg);
    }
}
