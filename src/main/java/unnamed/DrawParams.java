package unnamed;

/**
 * DrawParams stores paramaters of drawing commands
 */
public final class DrawParams {
    public short type;
    public int kind;
    public double weight;
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int flags;
    
    /**
     * kind is set once from type here and is not updated if type changes later; any unlisted type,
     * including 0, gets kind 0.
     */
    public DrawParams(short _type, double _weight, int _x1, int _y1, int _x2, int _y2, int _flags) {
        // Save what type of drawing
        this.type = _type;
        
        // Derive the kind from the type
        if(type == 1 || type == 8 || type == 9 || type == 10) {
            this.kind = 3;
        } else {
            if(type == 2 || type == 7 || type == 14 || type == 15) {
                this.kind = 2;
            } else {
                if(type == 3 || type == 4) {
                    this.kind = 4;
                } else {
                    if(type == 5 || type == 6 || type == 13 || type == 11) {
                        this.kind = 1;
                    } else { 
                        this.kind = 0;
                    }
                }
            }
        }
        
        // Save line weight 
        this.weight = _weight;
        this.x1 = _x1;
        this.y1 = _y1;
        this.x2 = _x2;
        this.y2 = _y2;
        this.flags = _flags;
    }

    /**
     * Field-by-field copy; kind is copied as stored, not derived again from type.
     */
    public DrawParams(DrawParams copy) {
        this.type = copy.type;
        this.kind = copy.kind;
        this.weight = copy.weight;
        this.x1 = copy.x1;
        this.y1 = copy.y1;
        this.x2 = copy.x2;
        this.y2 = copy.y2;
        this.flags = copy.flags;
    }
    
    /**
     * kind is left out because equal types get equal kinds from the constructor. weight is
     * compared with ==, so a NaN weight never matches.
     */
    public final boolean matches(DrawParams other) {
        if(this.type == other.type && this.weight == other.weight && this.x1 == other.x1 && this.y1 == other.y1 && this.x2 == other.x2 && this.y2 == other.y2 && this.flags == other.flags) {
            return true;
        }
        return false;
    }
}
