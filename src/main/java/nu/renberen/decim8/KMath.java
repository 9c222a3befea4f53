package nu.renberen.decim8;

import java.util.Random;

public class KMath {
    static double TWO_PI = 6.28318530718;

    /**
     * Returns a value between the two bounds in either argument order; min is included and max is
     * not, as nextDouble lies in [0,1). Example: randRange(100,0) gives 0 + 100*u.
     */
    public static double randRange(double a,double b){
        Random r = new Random();
        double min;
        double max;
        if (a < b)
        {
            min = a;
            max = b;
        }
        else
        {
            min = b;
            max = a;
        }
        return min + (max - min) * r.nextDouble();
    }

    public static double interp(double a,double b,double m)
    {
        // Linear blend: m=0 gives a, m=1 gives b. Example: interp(2,6,0.25) = 3.
        return (a + ((b-a) * m));
    }

    /**
     * Triangle wave of period 4 rising 0 to 1 to 0 to -1 to 0. Example: tri(2.5) = -0.5. Java %
     * keeps the sign, so 4 is added to bring negative input into 0 to 4.
     */
    public static double tri(double a)
    {
        double b = (a%4. + 4.)%4.;
        double r = b;
        if (b < 1.) r = b;
        else if (b < 2.) r = 1.-(b-1.);
        else if (b < 3.) r = -(b-2.);
        else  r = -1. + (b-3.);
        return r;
    }

    /**
     * Bounds a to the range b to c and assumes b <= c; otherwise values below b return b.
     */
    public static double clamp(double a,double b,double c)
    {
        double r = a;
        if (a < b) r = b;
        else if (a > c) r = c;

        return r;
    }
}
