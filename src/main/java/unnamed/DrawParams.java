package unnamed;

/**
 * DrawParams stores the type of one function and its coefficients A to F
 */
public final class DrawParams {
    public short type;
    public int coefficientCount;
    public double a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    
    /**
     * coefficientCount is set once from type here and is not updated if type changes later; any
     * unlisted type, including 0, gets 0.
     */
    public DrawParams(short _type, double _a, int _b, int _c, int _d, int _e, int _f) {
        // Save what type of drawing
        this.type = _type;
        
        // Derive the coefficient count from the type
        if(type == 1 || type == 8 || type == 9 || type == 10) {
            this.coefficientCount = 3;
        } else {
            if(type == 2 || type == 7 || type == 14 || type == 15) {
                this.coefficientCount = 2;
            } else {
                if(type == 3 || type == 4) {
                    this.coefficientCount = 4;
                } else {
                    if(type == 5 || type == 6 || type == 13 || type == 11) {
                        this.coefficientCount = 1;
                    } else { 
                        this.coefficientCount = 0;
                    }
                }
            }
        }
        
        // Save the coefficients
        this.a = _a;
        this.b = _b;
        this.c = _c;
        this.d = _d;
        this.e = _e;
        this.f = _f;
    }

    /**
     * Field-by-field copy; coefficientCount is copied as stored, not derived again from type.
     */
    public DrawParams(DrawParams copy) {
        this.type = copy.type;
        this.coefficientCount = copy.coefficientCount;
        this.a = copy.a;
        this.b = copy.b;
        this.c = copy.c;
        this.d = copy.d;
        this.e = copy.e;
        this.f = copy.f;
    }
    
    /**
     * coefficientCount is left out because equal types get equal counts from the constructor. A is
     * compared with ==, so a NaN A never matches.
     */
    public final boolean matches(DrawParams other) {
        if(this.type == other.type && this.a == other.a && this.b == other.b && this.c == other.c && this.d == other.d && this.e == other.e && this.f == other.f) {
            return true;
        }
        return false;
    }
}
