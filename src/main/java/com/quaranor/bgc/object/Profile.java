package com.quaranor.bgc.object;

public class Profile {
    private String name = "";

    private Integer RollP = 0;
    private Integer RollI = 0;
    private Integer RollD = 0;


    /**
     * 0 means not yet computed, so a real hash of 0 is simply recomputed on each call.
     */
    private volatile int hashCode = 0;

    public Integer getRollD() {
        return RollD;
    }

    public void setRollD(Integer rollD) {
        RollD = rollD;
        this.hashCode = 0;
    }

    public Integer getRollI() {
        return RollI;
    }

    public void setRollI(Integer rollI) {
        RollI = rollI;
        this.hashCode = 0;
    }

    public Integer getRollP() {
        return RollP;
    }

    public void setRollP(Integer rollP) {
        RollP = rollP;
        this.hashCode = 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The name is outside equality and the hash, so the cached hash is left as is.
        this.name = name;
    }

    @Override
    public int hashCode() {
        if (this.hashCode == 0) {
            // With all three values 0 the steps give 17, then 629, 23273 and finally 861101.
            int result = 17;
            result = 37 * result + this.RollP.hashCode();
            result = 37 * result + this.RollI.hashCode();
            result = 37 * result + this.RollD.hashCode();

            this.hashCode = result;
        }

        return this.hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (super.getClass() != obj.getClass()) {
            return false;
        }
        final Profile other = (Profile) obj;
        if (this.RollP != other.RollP && (this.RollP == null || !this.RollP.equals(other.RollP))) {
            return false;
        }
        if (this.RollI != other.RollI && (this.RollI == null || !this.RollI.equals(other.RollI))) {
            return false;
        }
        if (this.RollD != other.RollD && (this.RollD == null || !this.RollD.equals(other.RollD))) {
            return false;
        }

        if (this.hashCode() != other.hashCode()) {
            return false;
        }
        return true;
    }


}
