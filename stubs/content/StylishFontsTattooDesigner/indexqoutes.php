[
 {
  "category": "Love",
  "quotes": [
   "Love never fails",
   "Forever yours",
   "Two hearts, one soul"
  ]
 },
 {
  "category": "Life",
  "quotes": [
   "This too shall pass",
   "Live, laugh, love"
  ]
 },
 {
  "category": "Strength",
  "quotes": [
   "Still I rise",
   "Never give up",
   "Fear nothing"
  ]
 }
]
